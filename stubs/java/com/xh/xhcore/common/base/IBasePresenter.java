// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: marker of the
// presenter side of the presenter pattern.
package com.xh.xhcore.common.base;

public interface IBasePresenter {
}
