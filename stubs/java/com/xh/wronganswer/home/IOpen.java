// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: a host
// screen that can open its side drawer.
package com.xh.wronganswer.home;

public interface IOpen {
    void open();
}
