// Stand-in for BRVAH's data binding mapper (com.chad.library.DataBinderMapperImpl; the served BRVAH aar has none):
// a mapper with no bound layouts and no binding variables but "_all".
package com.chad.library;

/** The same empty mapper as the base adapters' one. */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
