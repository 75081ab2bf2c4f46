/*
 * Reuses GoodQuestionActivity unchanged, under its own activity class name.
 */
package com.xh.gqstu.main.ui

class YZYGoodQuestionActivity : GoodQuestionActivity()
