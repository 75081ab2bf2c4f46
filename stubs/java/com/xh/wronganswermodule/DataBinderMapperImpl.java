// Stand-in for the data binding mapper of the maker's wrong-answer module (com.xh.wronganswermodule), not to be had here:
// a mapper with no bound layouts and no binding variables but "_all".
package com.xh.wronganswermodule;

/** The same empty mapper as the base adapters' one. */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
