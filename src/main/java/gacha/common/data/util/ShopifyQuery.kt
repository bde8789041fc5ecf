/*
 * Builds the field selections for Shopify Storefront GraphQL queries, so that each response
 * carries the product, collection, variant and checkout data the app reads. Every function takes a
 * typed query builder from the Storefront SDK, chains field selections onto it and returns the
 * chained result. The functions nest into one another: collection selects each product through
 * product, product selects each variant through variant, and lineItem selects each line item's
 * product through product. No state is kept between calls, so the same selections can be reused
 * inside any enclosing query.
 */
package gacha.common.data.util

import com.shopify.buy3.Storefront

/**
 * A stateless singleton that only holds the selection helpers, so callers use it without creating
 * an instance.
 */
object ShopifyQuery {
    /**
     * Selects a product's text fields, its collection titles, its variants, its price range, its
     * sale flag, image URLs, options and metafields. Collections, variants, options and metafields
     * are each capped at the first 250 entries, and images at the first 10, so anything past those
     * counts is missing from the response. The extra variantBySelectedOptions field is added only
     * when selectedOptions is non-empty. Because the default is an empty list, a call such as
     * product(query) leaves that field out of the request.
     */
    fun product(
        query: Storefront.ProductQuery,
        selectedOptions: List<Storefront.SelectedOption> = emptyList()
    ) = query
        .title()
        .productType()
        .description()
        .collections({ contextArgs -> contextArgs.first(250) },
            { collectionConnectionQuery ->
                collectionConnectionQuery
                    .edges(
                        { collectionEdgeQuery ->
                            collectionEdgeQuery
                                .node({ collectionQuery ->
                                    collectionQuery.title()
                                })
                        })
            })
        .variants({ variantArgs -> variantArgs.first(250) },
            { variantsConnectionQuery ->
                variantsConnectionQuery
                    .edges(
                        { variantEdgeQuery ->
                            variantEdgeQuery
                                .node({ variantQuery -> variant(variantQuery) })
                        })
            })
        .priceRange({ priceRangeQuery ->
            priceRangeQuery
                .minVariantPrice({ moneyQuery -> moneyQuery.amount() })
                .maxVariantPrice({ moneyQuery -> moneyQuery.amount() })
        })
        .availableForSale()
        .images({ imageArgs -> imageArgs.first(10) },
            { imageConnectionQuery ->
                imageConnectionQuery
                    .edges({ imageEdgeQuery ->
                        imageEdgeQuery
                            .node({ imageQuery -> imageQuery.transformedSrc() })
                    })
            })
        .options({ args -> args.first(250) },
            { optionQuery -> optionQuery.name().values() })
        .metafields({ contextArgs -> contextArgs.first(250) },
            { metafieldConnectionQuery ->
                metafieldConnectionQuery
                    .edges(
                        { metafieldEdgeQuery ->
                            metafieldEdgeQuery
                                .node({ metafieldQuery ->
                                    metafieldQuery.key()
                                        .value()
                                        .description()
                                })
                        })
            })
        .also { query ->
            if (selectedOptions.isNotEmpty()) {
                // Converts each SelectedOption from an earlier response into the
                // SelectedOptionInput argument type, copying only its name and value. For example,
                // Color=Red and Size=M become two input pairs. The matching variant is selected
                // with the same fields as every other variant, through variant. The lambda
                // parameter named query shadows the outer product query and refers to the variant
                // query here.
                query.variantBySelectedOptions(
                    selectedOptions.map { selectedOption ->
                        Storefront.SelectedOptionInput(
                            selectedOption.name,
                            selectedOption.value
                        )
                    },
                    { query -> variant(query) })
            }
        }

    /**
     * Selects a checkout's status flags, email, timestamps, currency, tax flag and web URL, plus
     * up to 250 line items. Each line item carries its title, quantity, custom attribute key/value
     * pairs and its variant. For each variant the selection includes image sources, price and
     * compare-at price with currency, selected options, stock, SKU, weight and up to 250
     * metafields. The variant's product is expanded through product, so every line item also
     * brings that product's collections, variants and metafields, and the response grows with the
     * number of line items.
     */
    fun lineItem(query: Storefront.CheckoutQuery) = query
        .ready()
        .requiresShipping()
        .email()
        .createdAt()
        .completedAt()
        .currencyCode()
        .ready()
        .requiresShipping()
        .taxesIncluded()
        .email()
        .createdAt()
        .completedAt()
        .lineItems({ lineArgs -> lineArgs.first(250) },
            { itemConnectionQuery ->
                itemConnectionQuery
                    .edges({ edgesQuery ->
                        edgesQuery
                            .node({ itemQuery ->
                                itemQuery
                                    .variant({ variantQuery ->
                                        variantQuery
                                            .availableForSale()
                                            .image({ imageQuery ->
                                                imageQuery
                                                    .altText()
                                                    .originalSrc()
                                                    .transformedSrc()
                                            })
                                            .priceV2({ moneyQuery ->
                                                moneyQuery
                                                    .amount()
                                                    .currencyCode()
                                            })
                                            .compareAtPriceV2({ moneyQuery ->
                                                moneyQuery
                                                    .amount()
                                                    .currencyCode()
                                            })
                                            .selectedOptions({ optionQuery ->
                                                optionQuery
                                                    .name()
                                                    .value()
                                            })
                                            .product({ productQuery -> product(productQuery) })
                                            .quantityAvailable()
                                            .sku()
                                            .metafields({ metfArgs -> metfArgs.first(250) },
                                                { metfQuery ->
                                                    metfQuery.edges({ metfEdgesQuery ->
                                                        metfEdgesQuery.node({ metfNodeQuery ->
                                                            metfNodeQuery.key()
                                                                .value()
                                                                .description()
                                                        })
                                                    })
                                                })
                                            .weight()
                                            .weightUnit()
                                            .product({ productQuery ->
                                                productQuery
                                                    .description()
                                            })
                                            .title()
                                    })
                                    .title()
                                    .customAttributes({ customAttrQuery ->
                                        customAttrQuery
                                            .key()
                                            .value()
                                    })
                                    .quantity()
                            })
                    })
            })
        .webUrl()
        .currencyCode()

    /**
     * Selects one page of a collection's products, sorted by sortKey and reversed when
     * sortDescending is true. With the defaults, the page holds 20 products in ascending title
     * order. Each product edge returns its cursor, and pageInfo reports hasNextPage. To page
     * forward, a caller passes the last edge's cursor back in as cursor while hasNextPage is true,
     * keeping pageSize and the sort arguments unchanged so that the pages line up. Each product on
     * the page is expanded through product, called without selected options.
     */
    fun collection(
        query: Storefront.CollectionQuery,
        cursor: String? = null,
        pageSize: Int = 20,
        sortKey: Storefront.ProductCollectionSortKeys = Storefront.ProductCollectionSortKeys.TITLE,
        sortDescending: Boolean = false
    ) = query
        .title()
        .products({ contextArgs ->
            contextArgs.first(pageSize).after(cursor).sortKey(sortKey).reverse(sortDescending)
        },
            { productConnectionQuery ->
                productConnectionQuery
                    .pageInfo({ pageInfoQuery -> pageInfoQuery.hasNextPage() })
                    .edges(
                        { productEdgeQuery ->
                            productEdgeQuery
                                .cursor()
                                .node({ productQuery -> product(productQuery) })
                        })
            })

    /**
     * Selects the variant fields shared by product listings and by option-based variant lookup.
     * Prices and compare-at prices come back as an amount together with a currency code, and the
     * image comes back only as its transformed source URL. The selected option name/value pairs
     * are what product later turns back into SelectedOptionInput values.
     */
    fun variant(query: Storefront.ProductVariantQuery) = query
        .title()
        .priceV2({ contextArgs ->
            contextArgs.amount()
                .currencyCode()
        })
        .availableForSale()
        .requiresShipping()
        .weight()
        .weightUnit()
        .compareAtPriceV2({ contextArgs ->
            contextArgs.amount()
                .currencyCode()
        })
        .image({ contextArgs -> contextArgs.transformedSrc() })
        .selectedOptions({ optionQuery ->
            optionQuery
                .name()
                .value()
        })
        .sku()
        .quantityAvailable()
        .availableForSale()
}
