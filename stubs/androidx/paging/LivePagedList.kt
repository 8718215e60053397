/*
 * Stand-in for paging-runtime-ktx 2.1.2 (not served by Maven Central): the Kotlin builders over
 * paging-runtime's PagedList.Config.Builder and LivePagedListBuilder.
 */
package androidx.paging

import androidx.lifecycle.LiveData

@Suppress("FunctionName")
fun Config(pageSize: Int, enablePlaceholders: Boolean = true, maxSize: Int = PagedList.Config.MAX_SIZE_UNBOUNDED): PagedList.Config =
    PagedList.Config.Builder()
        .setPageSize(pageSize)
        .setEnablePlaceholders(enablePlaceholders)
        .setMaxSize(maxSize)
        .build()

fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(config: PagedList.Config): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, config).build()
