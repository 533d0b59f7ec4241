// Stands in for LtViews' BaseAdapterOneType (com.lt.ltviewsx), written from the app's callers: a
// plain RecyclerView adapter over one list and one row layout; subclasses fill each row in setData.
// Kotlin for the constructor's parameter names (the app passes them by name); the members are in
// AdapterOneTypeBase.
package com.lt.ltviewsx.lt_recyclerview

@Suppress("UNCHECKED_CAST")
abstract class BaseAdapterOneType<T>(datas: List<T?>?, mLayoutId: Int) :
    AdapterOneTypeBase<T>(datas as List<T>?, mLayoutId)
