/*
 * Stand-in for the Shopify Mobile Buy SDK's generated Storefront class (com.shopify.buy3.Storefront, not served by any
 * registry). The query builders write GraphQL text for the shop's Storefront GraphQL endpoint (sent by GraphClient),
 * the input classes are written into that text, and the response classes are read from the JSON the endpoint
 * answers. Only the types, fields and arguments this app uses. Built on com.shopify.graphql.support.
 *
 * Query text: fields are separated by ',', no spaces and no aliases, e.g.
 *   {customer(customerAccessToken:"t"){id,email,addresses(first:100){edges{node{id,city}}}}}
 *   mutation{customerAccessTokenCreate(input:{email:"a",password:"b"}){customerAccessToken{accessToken},userErrors{field,message}}}
 * Strings and IDs are quoted, enums bare, absent (null) optional arguments left out. `id` is selected in every
 * selection of a Node type the app reads ids from; node/nodes also select `__typename` and `id`, and the response
 * type is chosen from `__typename`.
 */
package com.shopify.buy3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;
import com.shopify.graphql.support.Query;
import com.shopify.graphql.support.SchemaViolationError;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Storefront {
    private Storefront() {
    }

    public static QueryRootQuery query(Definition<QueryRootQuery> definition) {
        StringBuilder text = new StringBuilder("{");
        QueryRootQuery query = new QueryRootQuery(text);
        definition.define(query);
        text.append('}');
        return query;
    }

    public static MutationQuery mutation(Definition<MutationQuery> definition) {
        StringBuilder text = new StringBuilder("mutation{");
        MutationQuery query = new MutationQuery(text);
        definition.define(query);
        text.append('}');
        return query;
    }

    /** Fills in a selection or the optional arguments of a field (callers pass a lambda). */
    public interface Definition<T> {
        void define(T t);
    }

    interface Builder<S> {
        S create(StringBuilder text);
    }

    interface Reader<R> {
        R read(JsonObject fields) throws SchemaViolationError;
    }

    /** Writes an argument or input value as GraphQL: strings and IDs quoted, enums bare, lists in brackets. */
    static void appendValue(StringBuilder text, Object value) {
        if (value == null) {
            text.append("null");
        } else if (value instanceof String || value instanceof ID) {
            Query.appendQuotedString(text, value.toString());
        } else if (value instanceof InputObject) {
            ((InputObject<?>) value).appendTo(text);
        } else if (value instanceof List) {
            text.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                text.append(separator);
                appendValue(text, item);
                separator = ",";
            }
            text.append(']');
        } else {
            text.append(value);
        }
    }

    // ---------------------------------------------------------------- query builders

    public abstract static class Selection<T extends Selection<T>> extends Query<T> {
        Selection(StringBuilder text) {
            super(text);
        }

        @SuppressWarnings("unchecked")
        final T self() {
            return (T) this;
        }

        final T scalar(String name) {
            startField(name);
            return self();
        }

        /** Required arguments, given as name, value, name, value... */
        final void arguments(Object... namesAndValues) {
            _queryBuilder.append('(');
            for (int i = 0; i < namesAndValues.length; i += 2) {
                if (i > 0) {
                    _queryBuilder.append(',');
                }
                _queryBuilder.append(namesAndValues[i]).append(':');
                appendValue(_queryBuilder, namesAndValues[i + 1]);
            }
            _queryBuilder.append(')');
        }

        /** Optional arguments, set by the caller's definition; nothing is written when none is set. */
        final <A extends Args<A>> void optionalArguments(Builder<A> builder, Definition<A> definition) {
            A arguments = builder.create(_queryBuilder);
            definition.define(arguments);
            Arguments.end(arguments);
        }

        final <S> T select(Builder<S> builder, Definition<S> definition) {
            _queryBuilder.append('{');
            definition.define(builder.create(_queryBuilder));
            _queryBuilder.append('}');
            return self();
        }

        final <S> T object(String name, Builder<S> builder, Definition<S> definition) {
            startField(name);
            return select(builder, definition);
        }

        final <A extends Args<A>, S> T connection(String name, Builder<A> arguments, Definition<A> argumentsDefinition,
                Builder<S> builder, Definition<S> definition) {
            startField(name);
            optionalArguments(arguments, argumentsDefinition);
            return select(builder, definition);
        }
    }

    /** The selection of a Node type: its `id` is always selected. */
    public abstract static class NodeSelection<T extends NodeSelection<T>> extends Selection<T> {
        NodeSelection(StringBuilder text) {
            super(text);
            startField("id");
        }
    }

    public abstract static class ConnectionQuery<T extends ConnectionQuery<T, E>, E> extends Selection<T> {
        private final Builder<E> edge;

        ConnectionQuery(StringBuilder text, Builder<E> edge) {
            super(text);
            this.edge = edge;
        }

        public T edges(Definition<E> definition) {
            return object("edges", edge, definition);
        }
    }

    public abstract static class EdgeQuery<T extends EdgeQuery<T, N>, N> extends Selection<T> {
        private final Builder<N> node;

        EdgeQuery(StringBuilder text, Builder<N> node) {
            super(text);
            this.node = node;
        }

        public T node(Definition<N> definition) {
            return object("node", node, definition);
        }
    }

    public abstract static class ErrorQuery<T extends ErrorQuery<T>> extends Selection<T> {
        ErrorQuery(StringBuilder text) {
            super(text);
        }

        public T field() {
            return scalar("field");
        }

        public T message() {
            return scalar("message");
        }
    }

    public static final class QueryRootQuery extends Selection<QueryRootQuery> {
        QueryRootQuery(StringBuilder text) {
            super(text);
        }

        /** The GraphQL text. */
        @Override
        public String toString() {
            return _queryBuilder.toString();
        }

        public QueryRootQuery customer(String customerAccessToken, Definition<CustomerQuery> definition) {
            startField("customer");
            arguments("customerAccessToken", customerAccessToken);
            return select(CustomerQuery::new, definition);
        }

        public QueryRootQuery articles(Definition<ArticlesArguments> arguments,
                Definition<ArticleConnectionQuery> definition) {
            return connection("articles", ArticlesArguments::new, arguments, ArticleConnectionQuery::new, definition);
        }

        public QueryRootQuery collections(Definition<FirstArguments> arguments,
                Definition<CollectionConnectionQuery> definition) {
            return connection("collections", FirstArguments::new, arguments, CollectionConnectionQuery::new,
                    definition);
        }

        public QueryRootQuery products(Definition<ProductsArguments> arguments,
                Definition<ProductConnectionQuery> definition) {
            return connection("products", ProductsArguments::new, arguments, ProductConnectionQuery::new, definition);
        }

        public QueryRootQuery node(ID id, Definition<NodeQuery> definition) {
            startField("node");
            arguments("id", id);
            return select(NodeQuery::new, definition);
        }

        public QueryRootQuery nodes(List<ID> ids, Definition<NodeQuery> definition) {
            startField("nodes");
            arguments("ids", ids);
            return select(NodeQuery::new, definition);
        }
    }

    public static final class NodeQuery extends Selection<NodeQuery> {
        NodeQuery(StringBuilder text) {
            super(text);
            startField("__typename");
            startField("id");
        }

        private <S> NodeQuery on(String type, Builder<S> builder, Definition<S> definition) {
            startInlineFragment(type);
            definition.define(builder.create(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onCheckout(Definition<CheckoutQuery> definition) {
            return on("Checkout", CheckoutQuery::new, definition);
        }

        public NodeQuery onCollection(Definition<CollectionQuery> definition) {
            return on("Collection", CollectionQuery::new, definition);
        }

        public NodeQuery onProduct(Definition<ProductQuery> definition) {
            return on("Product", ProductQuery::new, definition);
        }
    }

    public static final class MutationQuery extends Selection<MutationQuery> {
        MutationQuery(StringBuilder text) {
            super(text);
        }

        /** The GraphQL text. */
        @Override
        public String toString() {
            return _queryBuilder.toString();
        }

        private <S> MutationQuery mutation(String name, Builder<S> payload, Definition<S> definition,
                Object... arguments) {
            startField(name);
            arguments(arguments);
            return select(payload, definition);
        }

        public MutationQuery customerCreate(CustomerCreateInput input,
                Definition<CustomerCreatePayloadQuery> definition) {
            return mutation("customerCreate", CustomerCreatePayloadQuery::new, definition, "input", input);
        }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input,
                Definition<CustomerAccessTokenCreatePayloadQuery> definition) {
            return mutation("customerAccessTokenCreate", CustomerAccessTokenCreatePayloadQuery::new, definition,
                    "input", input);
        }

        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer,
                Definition<CustomerUpdatePayloadQuery> definition) {
            return mutation("customerUpdate", CustomerUpdatePayloadQuery::new, definition,
                    "customerAccessToken", customerAccessToken, "customer", customer);
        }

        public MutationQuery customerRecover(String email, Definition<CustomerRecoverPayloadQuery> definition) {
            return mutation("customerRecover", CustomerRecoverPayloadQuery::new, definition, "email", email);
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address,
                Definition<CustomerAddressCreatePayloadQuery> definition) {
            return mutation("customerAddressCreate", CustomerAddressCreatePayloadQuery::new, definition,
                    "customerAccessToken", customerAccessToken, "address", address);
        }

        public MutationQuery customerDefaultAddressUpdate(String customerAccessToken, ID addressId,
                Definition<CustomerDefaultAddressUpdatePayloadQuery> definition) {
            return mutation("customerDefaultAddressUpdate", CustomerDefaultAddressUpdatePayloadQuery::new,
                    definition, "customerAccessToken", customerAccessToken, "addressId", addressId);
        }

        public MutationQuery customerAddressDelete(ID id, String customerAccessToken,
                Definition<CustomerAddressDeletePayloadQuery> definition) {
            return mutation("customerAddressDelete", CustomerAddressDeletePayloadQuery::new, definition,
                    "id", id, "customerAccessToken", customerAccessToken);
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address,
                Definition<CustomerAddressUpdatePayloadQuery> definition) {
            return mutation("customerAddressUpdate", CustomerAddressUpdatePayloadQuery::new, definition,
                    "customerAccessToken", customerAccessToken, "id", id, "address", address);
        }

        public MutationQuery checkoutCreate(CheckoutCreateInput input,
                Definition<CheckoutCreatePayloadQuery> definition) {
            return mutation("checkoutCreate", CheckoutCreatePayloadQuery::new, definition, "input", input);
        }

        public MutationQuery checkoutLineItemsReplace(List<CheckoutLineItemInput> lineItems, ID checkoutId,
                Definition<CheckoutLineItemsReplacePayloadQuery> definition) {
            return mutation("checkoutLineItemsReplace", CheckoutLineItemsReplacePayloadQuery::new, definition,
                    "lineItems", lineItems, "checkoutId", checkoutId);
        }

        public MutationQuery checkoutCustomerAssociateV2(ID checkoutId, String customerAccessToken,
                Definition<CheckoutCustomerAssociateV2PayloadQuery> definition) {
            return mutation("checkoutCustomerAssociateV2", CheckoutCustomerAssociateV2PayloadQuery::new, definition,
                    "checkoutId", checkoutId, "customerAccessToken", customerAccessToken);
        }

        public MutationQuery checkoutShippingAddressUpdateV2(MailingAddressInput shippingAddress, ID checkoutId,
                Definition<CheckoutShippingAddressUpdateV2PayloadQuery> definition) {
            return mutation("checkoutShippingAddressUpdateV2", CheckoutShippingAddressUpdateV2PayloadQuery::new,
                    definition, "shippingAddress", shippingAddress, "checkoutId", checkoutId);
        }

        public MutationQuery checkoutShippingLineUpdate(ID checkoutId, String shippingRateHandle,
                Definition<CheckoutShippingLineUpdatePayloadQuery> definition) {
            return mutation("checkoutShippingLineUpdate", CheckoutShippingLineUpdatePayloadQuery::new, definition,
                    "checkoutId", checkoutId, "shippingRateHandle", shippingRateHandle);
        }
    }

    // payload queries

    public static final class CustomerCreatePayloadQuery extends Selection<CustomerCreatePayloadQuery> {
        CustomerCreatePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CustomerCreatePayloadQuery customer(Definition<CustomerQuery> definition) {
            return object("customer", CustomerQuery::new, definition);
        }

        public CustomerCreatePayloadQuery customerUserErrors(Definition<CustomerUserErrorQuery> definition) {
            return object("customerUserErrors", CustomerUserErrorQuery::new, definition);
        }
    }

    public static final class CustomerAccessTokenCreatePayloadQuery
            extends Selection<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(
                Definition<CustomerAccessTokenQuery> definition) {
            return object("customerAccessToken", CustomerAccessTokenQuery::new, definition);
        }

        public CustomerAccessTokenCreatePayloadQuery userErrors(Definition<UserErrorQuery> definition) {
            return object("userErrors", UserErrorQuery::new, definition);
        }
    }

    public static final class CustomerUpdatePayloadQuery extends Selection<CustomerUpdatePayloadQuery> {
        CustomerUpdatePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CustomerUpdatePayloadQuery customer(Definition<CustomerQuery> definition) {
            return object("customer", CustomerQuery::new, definition);
        }

        public CustomerUpdatePayloadQuery customerUserErrors(Definition<CustomerUserErrorQuery> definition) {
            return object("customerUserErrors", CustomerUserErrorQuery::new, definition);
        }

        public CustomerUpdatePayloadQuery customerAccessToken(Definition<CustomerAccessTokenQuery> definition) {
            return object("customerAccessToken", CustomerAccessTokenQuery::new, definition);
        }
    }

    public static final class CustomerRecoverPayloadQuery extends Selection<CustomerRecoverPayloadQuery> {
        CustomerRecoverPayloadQuery(StringBuilder text) {
            super(text);
        }

        public CustomerRecoverPayloadQuery customerUserErrors(Definition<CustomerUserErrorQuery> definition) {
            return object("customerUserErrors", CustomerUserErrorQuery::new, definition);
        }
    }

    public static final class CustomerAddressCreatePayloadQuery extends Selection<CustomerAddressCreatePayloadQuery> {
        CustomerAddressCreatePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CustomerAddressCreatePayloadQuery userErrors(Definition<UserErrorQuery> definition) {
            return object("userErrors", UserErrorQuery::new, definition);
        }

        public CustomerAddressCreatePayloadQuery customerAddress(Definition<MailingAddressQuery> definition) {
            return object("customerAddress", MailingAddressQuery::new, definition);
        }
    }

    public static final class CustomerDefaultAddressUpdatePayloadQuery
            extends Selection<CustomerDefaultAddressUpdatePayloadQuery> {
        CustomerDefaultAddressUpdatePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CustomerDefaultAddressUpdatePayloadQuery userErrors(Definition<UserErrorQuery> definition) {
            return object("userErrors", UserErrorQuery::new, definition);
        }
    }

    public static final class CustomerAddressDeletePayloadQuery extends Selection<CustomerAddressDeletePayloadQuery> {
        CustomerAddressDeletePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CustomerAddressDeletePayloadQuery userErrors(Definition<UserErrorQuery> definition) {
            return object("userErrors", UserErrorQuery::new, definition);
        }
    }

    public static final class CustomerAddressUpdatePayloadQuery extends Selection<CustomerAddressUpdatePayloadQuery> {
        CustomerAddressUpdatePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CustomerAddressUpdatePayloadQuery userErrors(Definition<UserErrorQuery> definition) {
            return object("userErrors", UserErrorQuery::new, definition);
        }
    }

    public static final class CheckoutCreatePayloadQuery extends Selection<CheckoutCreatePayloadQuery> {
        CheckoutCreatePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CheckoutCreatePayloadQuery checkout(Definition<CheckoutQuery> definition) {
            return object("checkout", CheckoutQuery::new, definition);
        }

        public CheckoutCreatePayloadQuery checkoutUserErrors(Definition<CheckoutUserErrorQuery> definition) {
            return object("checkoutUserErrors", CheckoutUserErrorQuery::new, definition);
        }
    }

    public static final class CheckoutLineItemsReplacePayloadQuery
            extends Selection<CheckoutLineItemsReplacePayloadQuery> {
        CheckoutLineItemsReplacePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CheckoutLineItemsReplacePayloadQuery checkout(Definition<CheckoutQuery> definition) {
            return object("checkout", CheckoutQuery::new, definition);
        }

        /** In the schema this payload's userErrors are CheckoutUserErrors. */
        public CheckoutLineItemsReplacePayloadQuery userErrors(Definition<CheckoutUserErrorQuery> definition) {
            return object("userErrors", CheckoutUserErrorQuery::new, definition);
        }
    }

    public static final class CheckoutCustomerAssociateV2PayloadQuery
            extends Selection<CheckoutCustomerAssociateV2PayloadQuery> {
        CheckoutCustomerAssociateV2PayloadQuery(StringBuilder text) {
            super(text);
        }

        public CheckoutCustomerAssociateV2PayloadQuery checkout(Definition<CheckoutQuery> definition) {
            return object("checkout", CheckoutQuery::new, definition);
        }

        public CheckoutCustomerAssociateV2PayloadQuery checkoutUserErrors(
                Definition<CheckoutUserErrorQuery> definition) {
            return object("checkoutUserErrors", CheckoutUserErrorQuery::new, definition);
        }
    }

    public static final class CheckoutShippingAddressUpdateV2PayloadQuery
            extends Selection<CheckoutShippingAddressUpdateV2PayloadQuery> {
        CheckoutShippingAddressUpdateV2PayloadQuery(StringBuilder text) {
            super(text);
        }

        public CheckoutShippingAddressUpdateV2PayloadQuery checkout(Definition<CheckoutQuery> definition) {
            return object("checkout", CheckoutQuery::new, definition);
        }

        public CheckoutShippingAddressUpdateV2PayloadQuery checkoutUserErrors(
                Definition<CheckoutUserErrorQuery> definition) {
            return object("checkoutUserErrors", CheckoutUserErrorQuery::new, definition);
        }
    }

    public static final class CheckoutShippingLineUpdatePayloadQuery
            extends Selection<CheckoutShippingLineUpdatePayloadQuery> {
        CheckoutShippingLineUpdatePayloadQuery(StringBuilder text) {
            super(text);
        }

        public CheckoutShippingLineUpdatePayloadQuery userErrors(Definition<UserErrorQuery> definition) {
            return object("userErrors", UserErrorQuery::new, definition);
        }
    }

    public static final class UserErrorQuery extends ErrorQuery<UserErrorQuery> {
        UserErrorQuery(StringBuilder text) {
            super(text);
        }
    }

    public static final class CustomerUserErrorQuery extends ErrorQuery<CustomerUserErrorQuery> {
        CustomerUserErrorQuery(StringBuilder text) {
            super(text);
        }
    }

    public static final class CheckoutUserErrorQuery extends ErrorQuery<CheckoutUserErrorQuery> {
        CheckoutUserErrorQuery(StringBuilder text) {
            super(text);
        }
    }

    public static final class CustomerAccessTokenQuery extends Selection<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder text) {
            super(text);
        }

        public CustomerAccessTokenQuery accessToken() {
            return scalar("accessToken");
        }
    }

    // customer, addresses, orders

    public static final class CustomerQuery extends Selection<CustomerQuery> {
        CustomerQuery(StringBuilder text) {
            super(text);
        }

        public CustomerQuery id() {
            return scalar("id");
        }

        public CustomerQuery displayName() {
            return scalar("displayName");
        }

        public CustomerQuery email() {
            return scalar("email");
        }

        public CustomerQuery firstName() {
            return scalar("firstName");
        }

        public CustomerQuery lastName() {
            return scalar("lastName");
        }

        public CustomerQuery acceptsMarketing() {
            return scalar("acceptsMarketing");
        }

        public CustomerQuery phone() {
            return scalar("phone");
        }

        public CustomerQuery lastIncompleteCheckout(Definition<CheckoutQuery> definition) {
            return object("lastIncompleteCheckout", CheckoutQuery::new, definition);
        }

        public CustomerQuery defaultAddress(Definition<MailingAddressQuery> definition) {
            return object("defaultAddress", MailingAddressQuery::new, definition);
        }

        public CustomerQuery addresses(Definition<FirstArguments> arguments,
                Definition<MailingAddressConnectionQuery> definition) {
            return connection("addresses", FirstArguments::new, arguments, MailingAddressConnectionQuery::new,
                    definition);
        }

        public CustomerQuery orders(Definition<OrdersArguments> arguments,
                Definition<OrderConnectionQuery> definition) {
            return connection("orders", OrdersArguments::new, arguments, OrderConnectionQuery::new, definition);
        }
    }

    public static final class MailingAddressConnectionQuery
            extends ConnectionQuery<MailingAddressConnectionQuery, MailingAddressEdgeQuery> {
        MailingAddressConnectionQuery(StringBuilder text) {
            super(text, MailingAddressEdgeQuery::new);
        }
    }

    public static final class MailingAddressEdgeQuery extends EdgeQuery<MailingAddressEdgeQuery, MailingAddressQuery> {
        MailingAddressEdgeQuery(StringBuilder text) {
            super(text, MailingAddressQuery::new);
        }
    }

    public static final class MailingAddressQuery extends NodeSelection<MailingAddressQuery> {
        MailingAddressQuery(StringBuilder text) {
            super(text);
        }

        public MailingAddressQuery name() {
            return scalar("name");
        }

        public MailingAddressQuery firstName() {
            return scalar("firstName");
        }

        public MailingAddressQuery lastName() {
            return scalar("lastName");
        }

        public MailingAddressQuery company() {
            return scalar("company");
        }

        public MailingAddressQuery address1() {
            return scalar("address1");
        }

        public MailingAddressQuery address2() {
            return scalar("address2");
        }

        public MailingAddressQuery city() {
            return scalar("city");
        }

        public MailingAddressQuery province() {
            return scalar("province");
        }

        public MailingAddressQuery provinceCode() {
            return scalar("provinceCode");
        }

        public MailingAddressQuery country() {
            return scalar("country");
        }

        public MailingAddressQuery zip() {
            return scalar("zip");
        }

        public MailingAddressQuery phone() {
            return scalar("phone");
        }
    }

    public static final class OrderConnectionQuery extends ConnectionQuery<OrderConnectionQuery, OrderEdgeQuery> {
        OrderConnectionQuery(StringBuilder text) {
            super(text, OrderEdgeQuery::new);
        }
    }

    public static final class OrderEdgeQuery extends EdgeQuery<OrderEdgeQuery, OrderQuery> {
        OrderEdgeQuery(StringBuilder text) {
            super(text, OrderQuery::new);
        }
    }

    public static final class OrderQuery extends NodeSelection<OrderQuery> {
        OrderQuery(StringBuilder text) {
            super(text);
        }

        public OrderQuery orderNumber() {
            return scalar("orderNumber");
        }

        public OrderQuery processedAt() {
            return scalar("processedAt");
        }

        public OrderQuery statusUrl() {
            return scalar("statusUrl");
        }

        public OrderQuery totalPriceV2(Definition<MoneyV2Query> definition) {
            return object("totalPriceV2", MoneyV2Query::new, definition);
        }

        public OrderQuery totalShippingPriceV2(Definition<MoneyV2Query> definition) {
            return object("totalShippingPriceV2", MoneyV2Query::new, definition);
        }

        public OrderQuery successfulFulfillments(Definition<FulfillmentQuery> definition) {
            return object("successfulFulfillments", FulfillmentQuery::new, definition);
        }

        public OrderQuery shippingAddress(Definition<MailingAddressQuery> definition) {
            return object("shippingAddress", MailingAddressQuery::new, definition);
        }

        public OrderQuery lineItems(Definition<FirstArguments> arguments,
                Definition<OrderLineItemConnectionQuery> definition) {
            return connection("lineItems", FirstArguments::new, arguments, OrderLineItemConnectionQuery::new,
                    definition);
        }
    }

    public static final class FulfillmentQuery extends Selection<FulfillmentQuery> {
        FulfillmentQuery(StringBuilder text) {
            super(text);
        }

        public FulfillmentQuery trackingInfo(Definition<FulfillmentTrackingInfoQuery> definition) {
            return object("trackingInfo", FulfillmentTrackingInfoQuery::new, definition);
        }
    }

    public static final class FulfillmentTrackingInfoQuery extends Selection<FulfillmentTrackingInfoQuery> {
        FulfillmentTrackingInfoQuery(StringBuilder text) {
            super(text);
        }

        public FulfillmentTrackingInfoQuery number() {
            return scalar("number");
        }

        public FulfillmentTrackingInfoQuery url() {
            return scalar("url");
        }
    }

    public static final class OrderLineItemConnectionQuery
            extends ConnectionQuery<OrderLineItemConnectionQuery, OrderLineItemEdgeQuery> {
        OrderLineItemConnectionQuery(StringBuilder text) {
            super(text, OrderLineItemEdgeQuery::new);
        }
    }

    public static final class OrderLineItemEdgeQuery extends EdgeQuery<OrderLineItemEdgeQuery, OrderLineItemQuery> {
        OrderLineItemEdgeQuery(StringBuilder text) {
            super(text, OrderLineItemQuery::new);
        }

        public OrderLineItemEdgeQuery cursor() {
            return scalar("cursor");
        }
    }

    public static final class OrderLineItemQuery extends Selection<OrderLineItemQuery> {
        OrderLineItemQuery(StringBuilder text) {
            super(text);
        }

        public OrderLineItemQuery title() {
            return scalar("title");
        }

        public OrderLineItemQuery quantity() {
            return scalar("quantity");
        }

        public OrderLineItemQuery variant(Definition<ProductVariantQuery> definition) {
            return object("variant", ProductVariantQuery::new, definition);
        }
    }

    public static final class MoneyV2Query extends Selection<MoneyV2Query> {
        MoneyV2Query(StringBuilder text) {
            super(text);
        }

        public MoneyV2Query amount() {
            return scalar("amount");
        }

        public MoneyV2Query currencyCode() {
            return scalar("currencyCode");
        }
    }

    // checkout

    public static final class CheckoutQuery extends NodeSelection<CheckoutQuery> {
        CheckoutQuery(StringBuilder text) {
            super(text);
        }

        public CheckoutQuery ready() {
            return scalar("ready");
        }

        public CheckoutQuery requiresShipping() {
            return scalar("requiresShipping");
        }

        public CheckoutQuery email() {
            return scalar("email");
        }

        public CheckoutQuery createdAt() {
            return scalar("createdAt");
        }

        public CheckoutQuery completedAt() {
            return scalar("completedAt");
        }

        public CheckoutQuery currencyCode() {
            return scalar("currencyCode");
        }

        public CheckoutQuery taxesIncluded() {
            return scalar("taxesIncluded");
        }

        public CheckoutQuery webUrl() {
            return scalar("webUrl");
        }

        public CheckoutQuery lineItems(Definition<FirstArguments> arguments,
                Definition<CheckoutLineItemConnectionQuery> definition) {
            return connection("lineItems", FirstArguments::new, arguments, CheckoutLineItemConnectionQuery::new,
                    definition);
        }

        public CheckoutQuery availableShippingRates(Definition<AvailableShippingRatesQuery> definition) {
            return object("availableShippingRates", AvailableShippingRatesQuery::new, definition);
        }
    }

    public static final class AvailableShippingRatesQuery extends Selection<AvailableShippingRatesQuery> {
        AvailableShippingRatesQuery(StringBuilder text) {
            super(text);
        }

        public AvailableShippingRatesQuery ready() {
            return scalar("ready");
        }

        public AvailableShippingRatesQuery shippingRates(Definition<ShippingRateQuery> definition) {
            return object("shippingRates", ShippingRateQuery::new, definition);
        }
    }

    public static final class ShippingRateQuery extends Selection<ShippingRateQuery> {
        ShippingRateQuery(StringBuilder text) {
            super(text);
        }

        public ShippingRateQuery handle() {
            return scalar("handle");
        }

        public ShippingRateQuery price() {
            return scalar("price");
        }

        public ShippingRateQuery title() {
            return scalar("title");
        }
    }

    public static final class CheckoutLineItemConnectionQuery
            extends ConnectionQuery<CheckoutLineItemConnectionQuery, CheckoutLineItemEdgeQuery> {
        CheckoutLineItemConnectionQuery(StringBuilder text) {
            super(text, CheckoutLineItemEdgeQuery::new);
        }
    }

    public static final class CheckoutLineItemEdgeQuery
            extends EdgeQuery<CheckoutLineItemEdgeQuery, CheckoutLineItemQuery> {
        CheckoutLineItemEdgeQuery(StringBuilder text) {
            super(text, CheckoutLineItemQuery::new);
        }
    }

    public static final class CheckoutLineItemQuery extends NodeSelection<CheckoutLineItemQuery> {
        CheckoutLineItemQuery(StringBuilder text) {
            super(text);
        }

        public CheckoutLineItemQuery title() {
            return scalar("title");
        }

        public CheckoutLineItemQuery quantity() {
            return scalar("quantity");
        }

        public CheckoutLineItemQuery variant(Definition<ProductVariantQuery> definition) {
            return object("variant", ProductVariantQuery::new, definition);
        }

        public CheckoutLineItemQuery customAttributes(Definition<AttributeQuery> definition) {
            return object("customAttributes", AttributeQuery::new, definition);
        }
    }

    public static final class AttributeQuery extends Selection<AttributeQuery> {
        AttributeQuery(StringBuilder text) {
            super(text);
        }

        public AttributeQuery key() {
            return scalar("key");
        }

        public AttributeQuery value() {
            return scalar("value");
        }
    }

    // products and collections

    public static final class CollectionConnectionQuery
            extends ConnectionQuery<CollectionConnectionQuery, CollectionEdgeQuery> {
        CollectionConnectionQuery(StringBuilder text) {
            super(text, CollectionEdgeQuery::new);
        }
    }

    public static final class CollectionEdgeQuery extends EdgeQuery<CollectionEdgeQuery, CollectionQuery> {
        CollectionEdgeQuery(StringBuilder text) {
            super(text, CollectionQuery::new);
        }

        public CollectionEdgeQuery cursor() {
            return scalar("cursor");
        }
    }

    public static final class CollectionQuery extends NodeSelection<CollectionQuery> {
        CollectionQuery(StringBuilder text) {
            super(text);
        }

        public CollectionQuery title() {
            return scalar("title");
        }

        public CollectionQuery products(Definition<CollectionProductsArguments> arguments,
                Definition<ProductConnectionQuery> definition) {
            return connection("products", CollectionProductsArguments::new, arguments, ProductConnectionQuery::new,
                    definition);
        }
    }

    public static final class ProductConnectionQuery extends ConnectionQuery<ProductConnectionQuery, ProductEdgeQuery> {
        ProductConnectionQuery(StringBuilder text) {
            super(text, ProductEdgeQuery::new);
        }

        public ProductConnectionQuery pageInfo(Definition<PageInfoQuery> definition) {
            return object("pageInfo", PageInfoQuery::new, definition);
        }
    }

    public static final class PageInfoQuery extends Selection<PageInfoQuery> {
        PageInfoQuery(StringBuilder text) {
            super(text);
        }

        public PageInfoQuery hasNextPage() {
            return scalar("hasNextPage");
        }
    }

    public static final class ProductEdgeQuery extends EdgeQuery<ProductEdgeQuery, ProductQuery> {
        ProductEdgeQuery(StringBuilder text) {
            super(text, ProductQuery::new);
        }

        public ProductEdgeQuery cursor() {
            return scalar("cursor");
        }
    }

    public static final class ProductQuery extends NodeSelection<ProductQuery> {
        ProductQuery(StringBuilder text) {
            super(text);
        }

        public ProductQuery title() {
            return scalar("title");
        }

        public ProductQuery productType() {
            return scalar("productType");
        }

        public ProductQuery description() {
            return scalar("description");
        }

        public ProductQuery availableForSale() {
            return scalar("availableForSale");
        }

        public ProductQuery collections(Definition<FirstArguments> arguments,
                Definition<CollectionConnectionQuery> definition) {
            return connection("collections", FirstArguments::new, arguments, CollectionConnectionQuery::new,
                    definition);
        }

        public ProductQuery variants(Definition<FirstArguments> arguments,
                Definition<ProductVariantConnectionQuery> definition) {
            return connection("variants", FirstArguments::new, arguments, ProductVariantConnectionQuery::new,
                    definition);
        }

        public ProductQuery priceRange(Definition<ProductPriceRangeQuery> definition) {
            return object("priceRange", ProductPriceRangeQuery::new, definition);
        }

        public ProductQuery images(Definition<FirstArguments> arguments,
                Definition<ImageConnectionQuery> definition) {
            return connection("images", FirstArguments::new, arguments, ImageConnectionQuery::new, definition);
        }

        public ProductQuery options(Definition<FirstArguments> arguments, Definition<ProductOptionQuery> definition) {
            return connection("options", FirstArguments::new, arguments, ProductOptionQuery::new, definition);
        }

        public ProductQuery metafields(Definition<FirstArguments> arguments,
                Definition<MetafieldConnectionQuery> definition) {
            return connection("metafields", FirstArguments::new, arguments, MetafieldConnectionQuery::new,
                    definition);
        }

        public ProductQuery variantBySelectedOptions(List<SelectedOptionInput> selectedOptions,
                Definition<ProductVariantQuery> definition) {
            startField("variantBySelectedOptions");
            arguments("selectedOptions", selectedOptions);
            return select(ProductVariantQuery::new, definition);
        }
    }

    public static final class ProductPriceRangeQuery extends Selection<ProductPriceRangeQuery> {
        ProductPriceRangeQuery(StringBuilder text) {
            super(text);
        }

        public ProductPriceRangeQuery minVariantPrice(Definition<MoneyV2Query> definition) {
            return object("minVariantPrice", MoneyV2Query::new, definition);
        }

        public ProductPriceRangeQuery maxVariantPrice(Definition<MoneyV2Query> definition) {
            return object("maxVariantPrice", MoneyV2Query::new, definition);
        }
    }

    public static final class ProductOptionQuery extends Selection<ProductOptionQuery> {
        ProductOptionQuery(StringBuilder text) {
            super(text);
        }

        public ProductOptionQuery name() {
            return scalar("name");
        }

        public ProductOptionQuery values() {
            return scalar("values");
        }
    }

    public static final class ProductVariantConnectionQuery
            extends ConnectionQuery<ProductVariantConnectionQuery, ProductVariantEdgeQuery> {
        ProductVariantConnectionQuery(StringBuilder text) {
            super(text, ProductVariantEdgeQuery::new);
        }
    }

    public static final class ProductVariantEdgeQuery extends EdgeQuery<ProductVariantEdgeQuery, ProductVariantQuery> {
        ProductVariantEdgeQuery(StringBuilder text) {
            super(text, ProductVariantQuery::new);
        }
    }

    public static final class ProductVariantQuery extends NodeSelection<ProductVariantQuery> {
        ProductVariantQuery(StringBuilder text) {
            super(text);
        }

        public ProductVariantQuery title() {
            return scalar("title");
        }

        public ProductVariantQuery availableForSale() {
            return scalar("availableForSale");
        }

        public ProductVariantQuery requiresShipping() {
            return scalar("requiresShipping");
        }

        public ProductVariantQuery weight() {
            return scalar("weight");
        }

        public ProductVariantQuery weightUnit() {
            return scalar("weightUnit");
        }

        public ProductVariantQuery sku() {
            return scalar("sku");
        }

        public ProductVariantQuery quantityAvailable() {
            return scalar("quantityAvailable");
        }

        public ProductVariantQuery priceV2(Definition<MoneyV2Query> definition) {
            return object("priceV2", MoneyV2Query::new, definition);
        }

        public ProductVariantQuery compareAtPriceV2(Definition<MoneyV2Query> definition) {
            return object("compareAtPriceV2", MoneyV2Query::new, definition);
        }

        public ProductVariantQuery image(Definition<ImageQuery> definition) {
            return object("image", ImageQuery::new, definition);
        }

        public ProductVariantQuery selectedOptions(Definition<SelectedOptionQuery> definition) {
            return object("selectedOptions", SelectedOptionQuery::new, definition);
        }

        public ProductVariantQuery product(Definition<ProductQuery> definition) {
            return object("product", ProductQuery::new, definition);
        }

        public ProductVariantQuery metafields(Definition<FirstArguments> arguments,
                Definition<MetafieldConnectionQuery> definition) {
            return connection("metafields", FirstArguments::new, arguments, MetafieldConnectionQuery::new,
                    definition);
        }
    }

    public static final class SelectedOptionQuery extends Selection<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder text) {
            super(text);
        }

        public SelectedOptionQuery name() {
            return scalar("name");
        }

        public SelectedOptionQuery value() {
            return scalar("value");
        }
    }

    public static final class ImageConnectionQuery extends ConnectionQuery<ImageConnectionQuery, ImageEdgeQuery> {
        ImageConnectionQuery(StringBuilder text) {
            super(text, ImageEdgeQuery::new);
        }
    }

    public static final class ImageEdgeQuery extends EdgeQuery<ImageEdgeQuery, ImageQuery> {
        ImageEdgeQuery(StringBuilder text) {
            super(text, ImageQuery::new);
        }
    }

    public static final class ImageQuery extends Selection<ImageQuery> {
        ImageQuery(StringBuilder text) {
            super(text);
        }

        public ImageQuery altText() {
            return scalar("altText");
        }

        public ImageQuery originalSrc() {
            return scalar("originalSrc");
        }

        public ImageQuery transformedSrc() {
            return scalar("transformedSrc");
        }

        public ImageQuery transformedSrc(Definition<TransformedSrcArguments> arguments) {
            startField("transformedSrc");
            optionalArguments(TransformedSrcArguments::new, arguments);
            return this;
        }
    }

    public static final class MetafieldConnectionQuery
            extends ConnectionQuery<MetafieldConnectionQuery, MetafieldEdgeQuery> {
        MetafieldConnectionQuery(StringBuilder text) {
            super(text, MetafieldEdgeQuery::new);
        }
    }

    public static final class MetafieldEdgeQuery extends EdgeQuery<MetafieldEdgeQuery, MetafieldQuery> {
        MetafieldEdgeQuery(StringBuilder text) {
            super(text, MetafieldQuery::new);
        }
    }

    public static final class MetafieldQuery extends Selection<MetafieldQuery> {
        MetafieldQuery(StringBuilder text) {
            super(text);
        }

        public MetafieldQuery key() {
            return scalar("key");
        }

        public MetafieldQuery value() {
            return scalar("value");
        }

        public MetafieldQuery description() {
            return scalar("description");
        }
    }

    // articles

    public static final class ArticleConnectionQuery extends ConnectionQuery<ArticleConnectionQuery, ArticleEdgeQuery> {
        ArticleConnectionQuery(StringBuilder text) {
            super(text, ArticleEdgeQuery::new);
        }
    }

    public static final class ArticleEdgeQuery extends EdgeQuery<ArticleEdgeQuery, ArticleQuery> {
        ArticleEdgeQuery(StringBuilder text) {
            super(text, ArticleQuery::new);
        }
    }

    public static final class ArticleQuery extends NodeSelection<ArticleQuery> {
        ArticleQuery(StringBuilder text) {
            super(text);
        }

        public ArticleQuery title() {
            return scalar("title");
        }

        public ArticleQuery publishedAt() {
            return scalar("publishedAt");
        }

        public ArticleQuery contentHtml() {
            return scalar("contentHtml");
        }

        public ArticleQuery excerpt() {
            return scalar("excerpt");
        }

        public ArticleQuery tags() {
            return scalar("tags");
        }

        public ArticleQuery image(Definition<ImageQuery> definition) {
            return object("image", ImageQuery::new, definition);
        }

        public ArticleQuery blog(Definition<BlogQuery> definition) {
            return object("blog", BlogQuery::new, definition);
        }
    }

    public static final class BlogQuery extends Selection<BlogQuery> {
        BlogQuery(StringBuilder text) {
            super(text);
        }

        public BlogQuery title() {
            return scalar("title");
        }
    }

    // ---------------------------------------------------------------- arguments

    public abstract static class Args<A extends Args<A>> extends Arguments {
        private final StringBuilder text;

        Args(StringBuilder text) {
            super(text, true);
            this.text = text;
        }

        /** Writes the argument; a null value leaves it out. */
        @SuppressWarnings("unchecked")
        final A argument(String name, Object value) {
            if (value != null) {
                startArgument(name);
                appendValue(text, value);
            }
            return (A) this;
        }
    }

    public static final class FirstArguments extends Args<FirstArguments> {
        FirstArguments(StringBuilder text) {
            super(text);
        }

        public FirstArguments first(Integer value) {
            return argument("first", value);
        }
    }

    public static final class OrdersArguments extends Args<OrdersArguments> {
        OrdersArguments(StringBuilder text) {
            super(text);
        }

        public OrdersArguments first(Integer value) {
            return argument("first", value);
        }

        public OrdersArguments query(String value) {
            return argument("query", value);
        }
    }

    public static final class ArticlesArguments extends Args<ArticlesArguments> {
        ArticlesArguments(StringBuilder text) {
            super(text);
        }

        public ArticlesArguments first(Integer value) {
            return argument("first", value);
        }

        public ArticlesArguments query(String value) {
            return argument("query", value);
        }

        public ArticlesArguments sortKey(ArticleSortKeys value) {
            return argument("sortKey", value);
        }

        public ArticlesArguments reverse(Boolean value) {
            return argument("reverse", value);
        }
    }

    public static final class ProductsArguments extends Args<ProductsArguments> {
        ProductsArguments(StringBuilder text) {
            super(text);
        }

        public ProductsArguments first(Integer value) {
            return argument("first", value);
        }

        public ProductsArguments after(String value) {
            return argument("after", value);
        }

        public ProductsArguments query(String value) {
            return argument("query", value);
        }

        public ProductsArguments sortKey(ProductSortKeys value) {
            return argument("sortKey", value);
        }

        public ProductsArguments reverse(Boolean value) {
            return argument("reverse", value);
        }
    }

    public static final class CollectionProductsArguments extends Args<CollectionProductsArguments> {
        CollectionProductsArguments(StringBuilder text) {
            super(text);
        }

        public CollectionProductsArguments first(Integer value) {
            return argument("first", value);
        }

        public CollectionProductsArguments after(String value) {
            return argument("after", value);
        }

        public CollectionProductsArguments sortKey(ProductCollectionSortKeys value) {
            return argument("sortKey", value);
        }

        public CollectionProductsArguments reverse(Boolean value) {
            return argument("reverse", value);
        }
    }

    public static final class TransformedSrcArguments extends Args<TransformedSrcArguments> {
        TransformedSrcArguments(StringBuilder text) {
            super(text);
        }

        public TransformedSrcArguments maxWidth(Integer value) {
            return argument("maxWidth", value);
        }
    }

    // ---------------------------------------------------------------- enums

    public enum ArticleSortKeys {
        PUBLISHED_AT
    }

    public enum ProductSortKeys {
        BEST_SELLING
    }

    public enum ProductCollectionSortKeys {
        BEST_SELLING,
        TITLE
    }

    /**
     * These enums have no UNKNOWN_VALUE constant, unlike the SDK's generated enums.
     */
    public enum WeightUnit {
        GRAMS,
        KILOGRAMS,
        OUNCES,
        POUNDS
    }

    // ---------------------------------------------------------------- inputs

    /** Serializable, as the SDK's input objects are (an address input can be kept in a Bundle). */
    public abstract static class InputObject<I extends InputObject<I>> implements java.io.Serializable {
        private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        final I set(String name, Object value) {
            fields.put(name, value);
            return (I) this;
        }

        final Object value(String name) {
            return fields.get(name);
        }

        /** The fields set, in the order they were set; one set to null is written as null. */
        final void appendTo(StringBuilder text) {
            text.append('{');
            String separator = "";
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                text.append(separator).append(field.getKey()).append(':');
                appendValue(text, field.getValue());
                separator = ",";
            }
            text.append('}');
        }
    }

    public static final class CustomerCreateInput extends InputObject<CustomerCreateInput> {
        public CustomerCreateInput(String email, String password) {
            set("email", email);
            set("password", password);
        }

        public CustomerCreateInput setFirstName(String firstName) {
            return set("firstName", firstName);
        }

        public CustomerCreateInput setLastName(String lastName) {
            return set("lastName", lastName);
        }
    }

    public static final class CustomerAccessTokenCreateInput extends InputObject<CustomerAccessTokenCreateInput> {
        public CustomerAccessTokenCreateInput(String email, String password) {
            set("email", email);
            set("password", password);
        }
    }

    public static final class CustomerUpdateInput extends InputObject<CustomerUpdateInput> {
        public CustomerUpdateInput() {
        }

        public CustomerUpdateInput setFirstName(String firstName) {
            return set("firstName", firstName);
        }

        public CustomerUpdateInput setLastName(String lastName) {
            return set("lastName", lastName);
        }

        public String getPassword() {
            return (String) value("password");
        }

        public CustomerUpdateInput setPassword(String password) {
            return set("password", password);
        }
    }

    public static final class MailingAddressInput extends InputObject<MailingAddressInput> {
        public MailingAddressInput() {
        }

        public String getAddress1() {
            return (String) value("address1");
        }

        public MailingAddressInput setAddress1(String address1) {
            return set("address1", address1);
        }

        public String getAddress2() {
            return (String) value("address2");
        }

        public MailingAddressInput setAddress2(String address2) {
            return set("address2", address2);
        }

        public String getCity() {
            return (String) value("city");
        }

        public MailingAddressInput setCity(String city) {
            return set("city", city);
        }

        public String getCountry() {
            return (String) value("country");
        }

        public MailingAddressInput setCountry(String country) {
            return set("country", country);
        }

        public String getFirstName() {
            return (String) value("firstName");
        }

        public MailingAddressInput setFirstName(String firstName) {
            return set("firstName", firstName);
        }

        public String getLastName() {
            return (String) value("lastName");
        }

        public MailingAddressInput setLastName(String lastName) {
            return set("lastName", lastName);
        }

        public MailingAddressInput setPhone(String phone) {
            return set("phone", phone);
        }

        public String getProvince() {
            return (String) value("province");
        }

        public MailingAddressInput setProvince(String province) {
            return set("province", province);
        }

        public String getZip() {
            return (String) value("zip");
        }

        public MailingAddressInput setZip(String zip) {
            return set("zip", zip);
        }
    }

    public static final class CheckoutCreateInput extends InputObject<CheckoutCreateInput> {
        public CheckoutCreateInput() {
        }

        public CheckoutCreateInput setLineItemsInput(Input<List<CheckoutLineItemInput>> lineItems) {
            return lineItems.isDefined() ? set("lineItems", lineItems.getValue()) : this;
        }
    }

    public static final class CheckoutLineItemInput extends InputObject<CheckoutLineItemInput> {
        public CheckoutLineItemInput(int quantity, ID variantId) {
            set("quantity", quantity);
            set("variantId", variantId);
        }

        public Integer getQuantity() {
            return (Integer) value("quantity");
        }

        public CheckoutLineItemInput setQuantity(Integer quantity) {
            return set("quantity", quantity);
        }

        public ID getVariantId() {
            return (ID) value("variantId");
        }
    }

    public static final class SelectedOptionInput extends InputObject<SelectedOptionInput> {
        public SelectedOptionInput(String name, String value) {
            set("name", name);
            set("value", value);
        }
    }

    // ---------------------------------------------------------------- responses

    /** A response object read from the JSON answer; the values are kept in responseData under the field names. */
    public abstract static class Response<T extends Response<T>> extends AbstractResponse<T> {
        Response() {
        }

        Response(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                responseData.put(key, value.isJsonNull() ? null : read(getFieldName(key), value, key));
            }
        }

        /** The value of one field; a field the app selects but never reads is kept as a plain value. */
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            if (value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                return primitive.isBoolean() ? (Object) primitive.getAsBoolean()
                        : primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
            }
            // An object or array field that a subclass's read does not list is kept here as the
            // raw Gson JsonElement. The SDK's generated readers instead read every field of the
            // type into its own value and throw SchemaViolationError for a key outside the type.
            return value;
        }

        final ID id(JsonElement value, String key) throws SchemaViolationError {
            return new ID(jsonAsString(value, key));
        }

        final <R> R object(JsonElement value, String key, Reader<R> reader) throws SchemaViolationError {
            return reader.read(jsonAsObject(value, key));
        }

        final <R> List<R> list(JsonElement value, String key, Reader<R> reader) throws SchemaViolationError {
            JsonArray array = jsonAsArray(value, key);
            List<R> list = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                list.add(element.isJsonNull() ? null : reader.read(jsonAsObject(element, key)));
            }
            return list;
        }

        final List<String> strings(JsonElement value, String key) throws SchemaViolationError {
            JsonArray array = jsonAsArray(value, key);
            List<String> list = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                list.add(element.isJsonNull() ? null : jsonAsString(element, key));
            }
            return list;
        }

        @Override
        public boolean unwrapsToObject(String key) {
            return responseData.get(key) instanceof AbstractResponse;
        }
    }

    public interface Node extends com.shopify.graphql.support.Node {
    }

    /** node/nodes answers: the concrete type is chosen from __typename. */
    static Node node(JsonObject fields) throws SchemaViolationError {
        JsonElement typeName = fields.get("__typename");
        String type = typeName == null || typeName.isJsonNull() ? "" : typeName.getAsString();
        switch (type) {
            case "Checkout":
                return new Checkout(fields);
            case "Collection":
                return new Collection(fields);
            case "Product":
                return new Product(fields);
            default:
                // A node of any other type, such as a ProductVariant or a MailingAddress, comes
                // back here as an UnknownNode that holds only plain values and its id. The SDK
                // builds the matching response class for every type that implements Node.
                return new UnknownNode(fields);
        }
    }

    public static class UnknownNode extends Response<UnknownNode> implements Node {
        UnknownNode(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("id") ? id(value, key) : super.read(field, value, key);
        }

        @Override
        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        @Override
        public ID getId() {
            return (ID) get("id");
        }
    }

    public abstract static class Connection<T extends Connection<T, E>, E> extends Response<T> {
        Connection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        abstract E edge(JsonObject fields) throws SchemaViolationError;

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("edges") ? list(value, key, this::edge) : super.read(field, value, key);
        }

        @SuppressWarnings("unchecked")
        public List<E> getEdges() {
            return (List<E>) get("edges");
        }
    }

    public abstract static class Edge<T extends Edge<T, N>, N> extends Response<T> {
        Edge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        abstract N node(JsonObject fields) throws SchemaViolationError;

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("node") ? object(value, key, this::node) : super.read(field, value, key);
        }

        @SuppressWarnings("unchecked")
        public N getNode() {
            return (N) get("node");
        }
    }

    public interface DisplayableError {
        List<String> getField();

        String getMessage();
    }

    public abstract static class UserErrorBase<T extends UserErrorBase<T>> extends Response<T>
            implements DisplayableError {
        UserErrorBase(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "field":
                    return strings(value, key);
                case "message":
                    return jsonAsString(value, key);
                default:
                    return super.read(field, value, key);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<String> getField() {
            return (List<String>) get("field");
        }

        @Override
        public String getMessage() {
            return (String) get("message");
        }
    }

    public static class UserError extends UserErrorBase<UserError> {
        UserError(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }
    }

    public static class CustomerUserError extends UserErrorBase<CustomerUserError> {
        CustomerUserError(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }
    }

    public static class CheckoutUserError extends UserErrorBase<CheckoutUserError> {
        CheckoutUserError(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }
    }

    public static class QueryRoot extends Response<QueryRoot> {
        QueryRoot(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "customer":
                    return object(value, key, Customer::new);
                case "articles":
                    return object(value, key, ArticleConnection::new);
                case "collections":
                    return object(value, key, CollectionConnection::new);
                case "products":
                    return object(value, key, ProductConnection::new);
                case "node":
                    return object(value, key, Storefront::node);
                case "nodes":
                    return list(value, key, Storefront::node);
                default:
                    return super.read(field, value, key);
            }
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }

        public ArticleConnection getArticles() {
            return (ArticleConnection) get("articles");
        }

        public CollectionConnection getCollections() {
            return (CollectionConnection) get("collections");
        }

        public ProductConnection getProducts() {
            return (ProductConnection) get("products");
        }

        public Node getNode() {
            return (Node) get("node");
        }

        @SuppressWarnings("unchecked")
        public List<Node> getNodes() {
            return (List<Node>) get("nodes");
        }
    }

    public static class Mutation extends Response<Mutation> {
        Mutation(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "customerCreate":
                    return object(value, key, CustomerCreatePayload::new);
                case "customerAccessTokenCreate":
                    return object(value, key, CustomerAccessTokenCreatePayload::new);
                case "customerUpdate":
                    return object(value, key, CustomerUpdatePayload::new);
                case "customerRecover":
                    return object(value, key, CustomerRecoverPayload::new);
                case "customerAddressCreate":
                    return object(value, key, CustomerAddressCreatePayload::new);
                case "customerDefaultAddressUpdate":
                    return object(value, key, CustomerDefaultAddressUpdatePayload::new);
                case "customerAddressDelete":
                    return object(value, key, CustomerAddressDeletePayload::new);
                case "customerAddressUpdate":
                    return object(value, key, CustomerAddressUpdatePayload::new);
                case "checkoutCreate":
                    return object(value, key, CheckoutCreatePayload::new);
                case "checkoutLineItemsReplace":
                    return object(value, key, CheckoutLineItemsReplacePayload::new);
                case "checkoutCustomerAssociateV2":
                    return object(value, key, CheckoutCustomerAssociateV2Payload::new);
                case "checkoutShippingAddressUpdateV2":
                    return object(value, key, CheckoutShippingAddressUpdateV2Payload::new);
                case "checkoutShippingLineUpdate":
                    return object(value, key, CheckoutShippingLineUpdatePayload::new);
                default:
                    return super.read(field, value, key);
            }
        }

        public CustomerCreatePayload getCustomerCreate() {
            return (CustomerCreatePayload) get("customerCreate");
        }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() {
            return (CustomerAccessTokenCreatePayload) get("customerAccessTokenCreate");
        }

        public CustomerUpdatePayload getCustomerUpdate() {
            return (CustomerUpdatePayload) get("customerUpdate");
        }

        public CustomerRecoverPayload getCustomerRecover() {
            return (CustomerRecoverPayload) get("customerRecover");
        }

        public CustomerAddressCreatePayload getCustomerAddressCreate() {
            return (CustomerAddressCreatePayload) get("customerAddressCreate");
        }

        public CustomerDefaultAddressUpdatePayload getCustomerDefaultAddressUpdate() {
            return (CustomerDefaultAddressUpdatePayload) get("customerDefaultAddressUpdate");
        }

        public CustomerAddressDeletePayload getCustomerAddressDelete() {
            return (CustomerAddressDeletePayload) get("customerAddressDelete");
        }

        public CustomerAddressUpdatePayload getCustomerAddressUpdate() {
            return (CustomerAddressUpdatePayload) get("customerAddressUpdate");
        }

        public CheckoutCreatePayload getCheckoutCreate() {
            return (CheckoutCreatePayload) get("checkoutCreate");
        }

        public CheckoutLineItemsReplacePayload getCheckoutLineItemsReplace() {
            return (CheckoutLineItemsReplacePayload) get("checkoutLineItemsReplace");
        }

        public CheckoutCustomerAssociateV2Payload getCheckoutCustomerAssociateV2() {
            return (CheckoutCustomerAssociateV2Payload) get("checkoutCustomerAssociateV2");
        }

        public CheckoutShippingAddressUpdateV2Payload getCheckoutShippingAddressUpdateV2() {
            return (CheckoutShippingAddressUpdateV2Payload) get("checkoutShippingAddressUpdateV2");
        }

        public CheckoutShippingLineUpdatePayload getCheckoutShippingLineUpdate() {
            return (CheckoutShippingLineUpdatePayload) get("checkoutShippingLineUpdate");
        }
    }

    // payloads

    /** A payload whose customerUserErrors the app reads (the address payloads' are read although never selected). */
    public abstract static class CustomerErrorsPayload<T extends CustomerErrorsPayload<T>> extends Response<T> {
        CustomerErrorsPayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "customerUserErrors":
                    return list(value, key, CustomerUserError::new);
                case "userErrors":
                    return list(value, key, UserError::new);
                case "customer":
                    return object(value, key, Customer::new);
                case "customerAccessToken":
                    return object(value, key, CustomerAccessToken::new);
                case "customerAddress":
                    return object(value, key, MailingAddress::new);
                default:
                    return super.read(field, value, key);
            }
        }

        @SuppressWarnings("unchecked")
        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        @SuppressWarnings("unchecked")
        public List<UserError> getUserErrors() {
            return (List<UserError>) get("userErrors");
        }
    }

    public static class CustomerCreatePayload extends CustomerErrorsPayload<CustomerCreatePayload> {
        CustomerCreatePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }
    }

    public static class CustomerUpdatePayload extends CustomerErrorsPayload<CustomerUpdatePayload> {
        CustomerUpdatePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }
    }

    public static class CustomerRecoverPayload extends CustomerErrorsPayload<CustomerRecoverPayload> {
        CustomerRecoverPayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }
    }

    public static class CustomerAddressCreatePayload extends CustomerErrorsPayload<CustomerAddressCreatePayload> {
        CustomerAddressCreatePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public MailingAddress getCustomerAddress() {
            return (MailingAddress) get("customerAddress");
        }
    }

    public static class CustomerDefaultAddressUpdatePayload
            extends CustomerErrorsPayload<CustomerDefaultAddressUpdatePayload> {
        CustomerDefaultAddressUpdatePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }
    }

    public static class CustomerAddressDeletePayload extends CustomerErrorsPayload<CustomerAddressDeletePayload> {
        CustomerAddressDeletePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }
    }

    public static class CustomerAddressUpdatePayload extends CustomerErrorsPayload<CustomerAddressUpdatePayload> {
        CustomerAddressUpdatePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }
    }

    public static class CustomerAccessTokenCreatePayload extends Response<CustomerAccessTokenCreatePayload> {
        CustomerAccessTokenCreatePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "customerAccessToken":
                    return object(value, key, CustomerAccessToken::new);
                case "userErrors":
                    return list(value, key, UserError::new);
                default:
                    return super.read(field, value, key);
            }
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        @SuppressWarnings("unchecked")
        public List<UserError> getUserErrors() {
            return (List<UserError>) get("userErrors");
        }
    }

    public static class CustomerAccessToken extends Response<CustomerAccessToken> {
        CustomerAccessToken(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("accessToken") ? jsonAsString(value, key) : super.read(field, value, key);
        }

        public String getAccessToken() {
            return (String) get("accessToken");
        }
    }

    /** A checkout payload: its checkout, and its errors read as CheckoutUserErrors or UserErrors. */
    public abstract static class CheckoutPayload<T extends CheckoutPayload<T>> extends Response<T> {
        CheckoutPayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "checkout":
                    return object(value, key, Checkout::new);
                case "checkoutUserErrors":
                    return list(value, key, CheckoutUserError::new);
                default:
                    return super.read(field, value, key);
            }
        }
    }

    public static class CheckoutCreatePayload extends CheckoutPayload<CheckoutCreatePayload> {
        CheckoutCreatePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        @SuppressWarnings("unchecked")
        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public static class CheckoutLineItemsReplacePayload extends CheckoutPayload<CheckoutLineItemsReplacePayload> {
        CheckoutLineItemsReplacePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("userErrors") ? list(value, key, CheckoutUserError::new)
                    : super.read(field, value, key);
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        @SuppressWarnings("unchecked")
        public List<CheckoutUserError> getUserErrors() {
            return (List<CheckoutUserError>) get("userErrors");
        }
    }

    public static class CheckoutCustomerAssociateV2Payload extends CheckoutPayload<CheckoutCustomerAssociateV2Payload> {
        CheckoutCustomerAssociateV2Payload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public static class CheckoutShippingAddressUpdateV2Payload
            extends CheckoutPayload<CheckoutShippingAddressUpdateV2Payload> {
        CheckoutShippingAddressUpdateV2Payload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public static class CheckoutShippingLineUpdatePayload extends CheckoutPayload<CheckoutShippingLineUpdatePayload> {
        CheckoutShippingLineUpdatePayload(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("userErrors") ? list(value, key, UserError::new) : super.read(field, value, key);
        }

        @SuppressWarnings("unchecked")
        public List<UserError> getUserErrors() {
            return (List<UserError>) get("userErrors");
        }
    }

    // customer, addresses, orders

    public static class Customer extends Response<Customer> {
        Customer(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "email":
                case "firstName":
                case "lastName":
                case "phone":
                    return jsonAsString(value, key);
                case "lastIncompleteCheckout":
                    return object(value, key, Checkout::new);
                case "defaultAddress":
                    return object(value, key, MailingAddress::new);
                case "addresses":
                    return object(value, key, MailingAddressConnection::new);
                case "orders":
                    return object(value, key, OrderConnection::new);
                default:
                    return super.read(field, value, key);
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getEmail() {
            return (String) get("email");
        }

        public String getFirstName() {
            return (String) get("firstName");
        }

        public String getLastName() {
            return (String) get("lastName");
        }

        public String getPhone() {
            return (String) get("phone");
        }

        public Checkout getLastIncompleteCheckout() {
            return (Checkout) get("lastIncompleteCheckout");
        }

        public MailingAddress getDefaultAddress() {
            return (MailingAddress) get("defaultAddress");
        }

        public MailingAddressConnection getAddresses() {
            return (MailingAddressConnection) get("addresses");
        }

        public OrderConnection getOrders() {
            return (OrderConnection) get("orders");
        }
    }

    public static class MailingAddressConnection extends Connection<MailingAddressConnection, MailingAddressEdge> {
        MailingAddressConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        MailingAddressEdge edge(JsonObject fields) throws SchemaViolationError {
            return new MailingAddressEdge(fields);
        }
    }

    public static class MailingAddressEdge extends Edge<MailingAddressEdge, MailingAddress> {
        MailingAddressEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        MailingAddress node(JsonObject fields) throws SchemaViolationError {
            return new MailingAddress(fields);
        }
    }

    public static class MailingAddress extends Response<MailingAddress> {
        MailingAddress(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "name":
                case "firstName":
                case "lastName":
                case "address1":
                case "address2":
                case "city":
                case "province":
                case "provinceCode":
                case "country":
                case "zip":
                case "phone":
                    return jsonAsString(value, key);
                default:
                    return super.read(field, value, key);
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getName() {
            return (String) get("name");
        }

        public String getFirstName() {
            return (String) get("firstName");
        }

        public String getLastName() {
            return (String) get("lastName");
        }

        public String getAddress1() {
            return (String) get("address1");
        }

        public String getAddress2() {
            return (String) get("address2");
        }

        public String getCity() {
            return (String) get("city");
        }

        public String getProvince() {
            return (String) get("province");
        }

        public String getProvinceCode() {
            return (String) get("provinceCode");
        }

        public String getCountry() {
            return (String) get("country");
        }

        public String getZip() {
            return (String) get("zip");
        }

        public String getPhone() {
            return (String) get("phone");
        }
    }

    public static class OrderConnection extends Connection<OrderConnection, OrderEdge> {
        OrderConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        OrderEdge edge(JsonObject fields) throws SchemaViolationError {
            return new OrderEdge(fields);
        }
    }

    public static class OrderEdge extends Edge<OrderEdge, Order> {
        OrderEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Order node(JsonObject fields) throws SchemaViolationError {
            return new Order(fields);
        }
    }

    public static class Order extends Response<Order> {
        Order(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "orderNumber":
                    return jsonAsInteger(value, key);
                case "processedAt":
                    // kept as its ISO-8601 text (checked here), so that the order stays Gson-serialisable
                    String text = jsonAsString(value, key);
                    try {
                        DateTime.parse(text);
                    } catch (IllegalArgumentException e) {
                        throw new SchemaViolationError(this, key, value);
                    }
                    return text;
                case "totalShippingPriceV2":
                    return object(value, key, MoneyV2::new);
                case "successfulFulfillments":
                    return list(value, key, Fulfillment::new);
                case "shippingAddress":
                    return object(value, key, MailingAddress::new);
                case "lineItems":
                    return object(value, key, OrderLineItemConnection::new);
                default:
                    return super.read(field, value, key);
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Integer getOrderNumber() {
            return (Integer) get("orderNumber");
        }

        public DateTime getProcessedAt() {
            // The value is parsed again from the stored text on each call, so each call returns a
            // new DateTime. In the SDK the field is held as a DateTime that is parsed once, when
            // the answer is read.
            String text = (String) get("processedAt");
            return text == null ? null : DateTime.parse(text);
        }

        public MoneyV2 getTotalShippingPriceV2() {
            return (MoneyV2) get("totalShippingPriceV2");
        }

        @SuppressWarnings("unchecked")
        public List<Fulfillment> getSuccessfulFulfillments() {
            return (List<Fulfillment>) get("successfulFulfillments");
        }

        public MailingAddress getShippingAddress() {
            return (MailingAddress) get("shippingAddress");
        }

        public OrderLineItemConnection getLineItems() {
            return (OrderLineItemConnection) get("lineItems");
        }
    }

    public static class Fulfillment extends Response<Fulfillment> {
        Fulfillment(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("trackingInfo") ? list(value, key, FulfillmentTrackingInfo::new)
                    : super.read(field, value, key);
        }

        @SuppressWarnings("unchecked")
        public List<FulfillmentTrackingInfo> getTrackingInfo() {
            return (List<FulfillmentTrackingInfo>) get("trackingInfo");
        }
    }

    public static class FulfillmentTrackingInfo extends Response<FulfillmentTrackingInfo> {
        FulfillmentTrackingInfo(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("number") || field.equals("url") ? jsonAsString(value, key)
                    : super.read(field, value, key);
        }

        public String getNumber() {
            return (String) get("number");
        }

        public String getUrl() {
            return (String) get("url");
        }
    }

    public static class OrderLineItemConnection extends Connection<OrderLineItemConnection, OrderLineItemEdge> {
        OrderLineItemConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        OrderLineItemEdge edge(JsonObject fields) throws SchemaViolationError {
            return new OrderLineItemEdge(fields);
        }
    }

    public static class OrderLineItemEdge extends Edge<OrderLineItemEdge, OrderLineItem> {
        OrderLineItemEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        OrderLineItem node(JsonObject fields) throws SchemaViolationError {
            return new OrderLineItem(fields);
        }
    }

    public static class OrderLineItem extends Response<OrderLineItem> {
        OrderLineItem(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "title":
                    return jsonAsString(value, key);
                case "quantity":
                    return jsonAsInteger(value, key);
                case "variant":
                    return object(value, key, ProductVariant::new);
                default:
                    return super.read(field, value, key);
            }
        }

        public String getTitle() {
            return (String) get("title");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public ProductVariant getVariant() {
            return (ProductVariant) get("variant");
        }
    }

    public static class MoneyV2 extends Response<MoneyV2> {
        MoneyV2(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("amount") ? jsonAsString(value, key) : super.read(field, value, key);
        }

        /** A decimal, as text. */
        public String getAmount() {
            return (String) get("amount");
        }
    }

    // checkout

    public static class Checkout extends Response<Checkout> implements Node {
        Checkout(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "lineItems":
                    return object(value, key, CheckoutLineItemConnection::new);
                case "availableShippingRates":
                    return object(value, key, AvailableShippingRates::new);
                default:
                    return super.read(field, value, key);
            }
        }

        @Override
        public String getGraphQlTypeName() {
            return "Checkout";
        }

        @Override
        public ID getId() {
            return (ID) get("id");
        }

        public CheckoutLineItemConnection getLineItems() {
            return (CheckoutLineItemConnection) get("lineItems");
        }

        public AvailableShippingRates getAvailableShippingRates() {
            return (AvailableShippingRates) get("availableShippingRates");
        }
    }

    public static class AvailableShippingRates extends Response<AvailableShippingRates> {
        AvailableShippingRates(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("shippingRates") ? list(value, key, ShippingRate::new) : super.read(field, value, key);
        }

        @SuppressWarnings("unchecked")
        public List<ShippingRate> getShippingRates() {
            return (List<ShippingRate>) get("shippingRates");
        }
    }

    public static class ShippingRate extends Response<ShippingRate> {
        ShippingRate(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("handle") || field.equals("price") ? jsonAsString(value, key)
                    : super.read(field, value, key);
        }

        public String getHandle() {
            return (String) get("handle");
        }

        /** A Money decimal, as text. */
        public String getPrice() {
            return (String) get("price");
        }
    }

    public static class CheckoutLineItemConnection
            extends Connection<CheckoutLineItemConnection, CheckoutLineItemEdge> {
        CheckoutLineItemConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        CheckoutLineItemEdge edge(JsonObject fields) throws SchemaViolationError {
            return new CheckoutLineItemEdge(fields);
        }
    }

    public static class CheckoutLineItemEdge extends Edge<CheckoutLineItemEdge, CheckoutLineItem> {
        CheckoutLineItemEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        CheckoutLineItem node(JsonObject fields) throws SchemaViolationError {
            return new CheckoutLineItem(fields);
        }
    }

    public static class CheckoutLineItem extends Response<CheckoutLineItem> {
        CheckoutLineItem(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "title":
                    return jsonAsString(value, key);
                case "quantity":
                    return jsonAsInteger(value, key);
                case "variant":
                    return object(value, key, ProductVariant::new);
                default:
                    return super.read(field, value, key);
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public ProductVariant getVariant() {
            return (ProductVariant) get("variant");
        }
    }

    // products and collections

    public static class CollectionConnection extends Connection<CollectionConnection, CollectionEdge> {
        CollectionConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        CollectionEdge edge(JsonObject fields) throws SchemaViolationError {
            return new CollectionEdge(fields);
        }
    }

    public static class CollectionEdge extends Edge<CollectionEdge, Collection> {
        CollectionEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Collection node(JsonObject fields) throws SchemaViolationError {
            return new Collection(fields);
        }
    }

    public static class Collection extends Response<Collection> implements Node {
        Collection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "title":
                    return jsonAsString(value, key);
                case "products":
                    return object(value, key, ProductConnection::new);
                default:
                    return super.read(field, value, key);
            }
        }

        @Override
        public String getGraphQlTypeName() {
            return "Collection";
        }

        @Override
        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public ProductConnection getProducts() {
            return (ProductConnection) get("products");
        }
    }

    public static class ProductConnection extends Connection<ProductConnection, ProductEdge> {
        ProductConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        ProductEdge edge(JsonObject fields) throws SchemaViolationError {
            return new ProductEdge(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("pageInfo") ? object(value, key, PageInfo::new) : super.read(field, value, key);
        }

        public PageInfo getPageInfo() {
            return (PageInfo) get("pageInfo");
        }
    }

    public static class PageInfo extends Response<PageInfo> {
        PageInfo(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("hasNextPage") ? jsonAsBoolean(value, key) : super.read(field, value, key);
        }

        public Boolean getHasNextPage() {
            return (Boolean) get("hasNextPage");
        }
    }

    public static class ProductEdge extends Edge<ProductEdge, Product> {
        ProductEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Product node(JsonObject fields) throws SchemaViolationError {
            return new Product(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("cursor") ? jsonAsString(value, key) : super.read(field, value, key);
        }

        public String getCursor() {
            return (String) get("cursor");
        }
    }

    public static class Product extends Response<Product> implements Node {
        Product(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "title":
                case "description":
                    return jsonAsString(value, key);
                case "collections":
                    return object(value, key, CollectionConnection::new);
                case "variants":
                    return object(value, key, ProductVariantConnection::new);
                case "images":
                    return object(value, key, ImageConnection::new);
                case "options":
                    return list(value, key, ProductOption::new);
                case "metafields":
                    return object(value, key, MetafieldConnection::new);
                case "variantBySelectedOptions":
                    return object(value, key, ProductVariant::new);
                default:
                    return super.read(field, value, key);
            }
        }

        @Override
        public String getGraphQlTypeName() {
            return "Product";
        }

        @Override
        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getDescription() {
            return (String) get("description");
        }

        public CollectionConnection getCollections() {
            return (CollectionConnection) get("collections");
        }

        public ProductVariantConnection getVariants() {
            return (ProductVariantConnection) get("variants");
        }

        public ImageConnection getImages() {
            return (ImageConnection) get("images");
        }

        @SuppressWarnings("unchecked")
        public List<ProductOption> getOptions() {
            return (List<ProductOption>) get("options");
        }

        public MetafieldConnection getMetafields() {
            return (MetafieldConnection) get("metafields");
        }

        public ProductVariant getVariantBySelectedOptions() {
            return (ProductVariant) get("variantBySelectedOptions");
        }
    }

    public static class ProductOption extends Response<ProductOption> {
        ProductOption(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "name":
                    return jsonAsString(value, key);
                case "values":
                    return strings(value, key);
                default:
                    return super.read(field, value, key);
            }
        }

        public String getName() {
            return (String) get("name");
        }

        @SuppressWarnings("unchecked")
        public List<String> getValues() {
            return (List<String>) get("values");
        }
    }

    public static class ProductVariantConnection extends Connection<ProductVariantConnection, ProductVariantEdge> {
        ProductVariantConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        ProductVariantEdge edge(JsonObject fields) throws SchemaViolationError {
            return new ProductVariantEdge(fields);
        }
    }

    public static class ProductVariantEdge extends Edge<ProductVariantEdge, ProductVariant> {
        ProductVariantEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        ProductVariant node(JsonObject fields) throws SchemaViolationError {
            return new ProductVariant(fields);
        }
    }

    public static class ProductVariant extends Response<ProductVariant> {
        ProductVariant(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "title":
                case "sku":
                    return jsonAsString(value, key);
                case "weight":
                    return jsonAsDouble(value, key);
                case "weightUnit":
                    // A unit name outside WeightUnit fails the whole answer here with a
                    // SchemaViolationError. The SDK's generated enums map an unknown value to
                    // UNKNOWN_VALUE instead.
                    try {
                        return WeightUnit.valueOf(jsonAsString(value, key));
                    } catch (IllegalArgumentException e) {
                        throw new SchemaViolationError(this, key, value);
                    }
                case "quantityAvailable":
                    return jsonAsInteger(value, key);
                case "currentlyNotInStock":
                    return jsonAsBoolean(value, key);
                case "priceV2":
                case "compareAtPriceV2":
                    return object(value, key, MoneyV2::new);
                case "image":
                    return object(value, key, Image::new);
                case "selectedOptions":
                    return list(value, key, SelectedOption::new);
                case "product":
                    return object(value, key, Product::new);
                default:
                    return super.read(field, value, key);
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getSku() {
            return (String) get("sku");
        }

        public Double getWeight() {
            return (Double) get("weight");
        }

        public WeightUnit getWeightUnit() {
            return (WeightUnit) get("weightUnit");
        }

        public Integer getQuantityAvailable() {
            return (Integer) get("quantityAvailable");
        }

        /** Read by the app although it never selects it: then null. */
        public Boolean getCurrentlyNotInStock() {
            return (Boolean) get("currentlyNotInStock");
        }

        public MoneyV2 getPriceV2() {
            return (MoneyV2) get("priceV2");
        }

        public MoneyV2 getCompareAtPriceV2() {
            return (MoneyV2) get("compareAtPriceV2");
        }

        public Image getImage() {
            return (Image) get("image");
        }

        @SuppressWarnings("unchecked")
        public List<SelectedOption> getSelectedOptions() {
            return (List<SelectedOption>) get("selectedOptions");
        }

        public Product getProduct() {
            return (Product) get("product");
        }
    }

    public static class SelectedOption extends Response<SelectedOption> {
        /** Also built by the app itself, from a product option and the value the user chose. */
        public SelectedOption() {
        }

        SelectedOption(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("name") || field.equals("value") ? jsonAsString(value, key)
                    : super.read(field, value, key);
        }

        public String getName() {
            return (String) get("name");
        }

        public SelectedOption setName(String name) {
            responseData.put("name", name);
            return this;
        }

        public String getValue() {
            return (String) get("value");
        }

        public SelectedOption setValue(String value) {
            responseData.put("value", value);
            return this;
        }
    }

    public static class ImageConnection extends Connection<ImageConnection, ImageEdge> {
        ImageConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        ImageEdge edge(JsonObject fields) throws SchemaViolationError {
            return new ImageEdge(fields);
        }
    }

    public static class ImageEdge extends Edge<ImageEdge, Image> {
        ImageEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Image node(JsonObject fields) throws SchemaViolationError {
            return new Image(fields);
        }
    }

    public static class Image extends Response<Image> {
        Image(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("originalSrc") || field.equals("transformedSrc") ? jsonAsString(value, key)
                    : super.read(field, value, key);
        }

        public String getOriginalSrc() {
            return (String) get("originalSrc");
        }

        public String getTransformedSrc() {
            return (String) get("transformedSrc");
        }
    }

    public static class MetafieldConnection extends Connection<MetafieldConnection, MetafieldEdge> {
        MetafieldConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        MetafieldEdge edge(JsonObject fields) throws SchemaViolationError {
            return new MetafieldEdge(fields);
        }
    }

    public static class MetafieldEdge extends Edge<MetafieldEdge, Metafield> {
        MetafieldEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Metafield node(JsonObject fields) throws SchemaViolationError {
            return new Metafield(fields);
        }
    }

    public static class Metafield extends Response<Metafield> {
        Metafield(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            return field.equals("key") || field.equals("value") || field.equals("description")
                    ? jsonAsString(value, key) : super.read(field, value, key);
        }

        public String getKey() {
            return (String) get("key");
        }

        public String getValue() {
            return (String) get("value");
        }

        public String getDescription() {
            return (String) get("description");
        }
    }

    // articles

    public static class ArticleConnection extends Connection<ArticleConnection, ArticleEdge> {
        ArticleConnection(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        ArticleEdge edge(JsonObject fields) throws SchemaViolationError {
            return new ArticleEdge(fields);
        }
    }

    public static class ArticleEdge extends Edge<ArticleEdge, Article> {
        ArticleEdge(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Article node(JsonObject fields) throws SchemaViolationError {
            return new Article(fields);
        }
    }

    public static class Article extends Response<Article> {
        Article(JsonObject fields) throws SchemaViolationError {
            super(fields);
        }

        @Override
        Object read(String field, JsonElement value, String key) throws SchemaViolationError {
            switch (field) {
                case "id":
                    return id(value, key);
                case "title":
                case "contentHtml":
                case "excerpt":
                    return jsonAsString(value, key);
                case "tags":
                    return strings(value, key);
                case "image":
                    return object(value, key, Image::new);
                default:
                    return super.read(field, value, key);
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getContentHtml() {
            return (String) get("contentHtml");
        }

        public String getExcerpt() {
            return (String) get("excerpt");
        }

        @SuppressWarnings("unchecked")
        public List<String> getTags() {
            return (List<String>) get("tags");
        }

        public Image getImage() {
            return (Image) get("image");
        }
    }
}
