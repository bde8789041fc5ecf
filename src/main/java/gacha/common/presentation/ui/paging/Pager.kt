package gacha.common.presentation.ui.paging

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import gacha.common.core.util.Constant

/**
 * Paged lists whose pages are loaded by the caller's lambdas.
 */
object Pager {

    /**
     * A page-keyed list of [Constant.PAGE_SIZE] items a page; [block] sets how the first page and
     * each following page are loaded.
     */
    fun <K : Any, V : Any> pageKeyed(block: PageKeyedBuilder<K, V>.() -> Unit): LiveData<PagedList<V>> {
        val builder = PageKeyedBuilder<K, V>().apply(block)
        val factory = object : DataSource.Factory<K, V>() {
            override fun create(): DataSource<K, V> = builder.build()
        }
        val config = PagedList.Config.Builder()
            .setPageSize(Constant.PAGE_SIZE)
            .setInitialLoadSizeHint(Constant.INITIAL_PAGE_SIZE)
            .build()
        return LivePagedListBuilder(factory, config).build()
    }
}

/**
 * A load request: [callback] takes the loaded items and the keys of the neighbouring pages.
 */
class PageLoad<C>(val callback: C)

class PageKeyedBuilder<K : Any, V : Any> {

    private var initialLoad: (PageLoad<PageKeyedDataSource.LoadInitialCallback<K, V>>) -> Unit = {}
    private var afterLoad: (PageLoad<PageKeyedDataSource.LoadCallback<K, V>>) -> Unit = {}

    fun setLoadInitial(load: (PageLoad<PageKeyedDataSource.LoadInitialCallback<K, V>>) -> Unit) {
        initialLoad = load
    }

    fun setLoadAfter(load: (PageLoad<PageKeyedDataSource.LoadCallback<K, V>>) -> Unit) {
        afterLoad = load
    }

    /**
     * Pages before the first are never loaded.
     */
    internal fun build(): PageKeyedDataSource<K, V> = object : PageKeyedDataSource<K, V>() {
        override fun loadInitial(params: LoadInitialParams<K>, callback: LoadInitialCallback<K, V>) {
            initialLoad(PageLoad(callback))
        }

        override fun loadAfter(params: LoadParams<K>, callback: LoadCallback<K, V>) {
            afterLoad(PageLoad(callback))
        }

        override fun loadBefore(params: LoadParams<K>, callback: LoadCallback<K, V>) {
        }
    }
}
