// Stand-in for the maker's question format library (com.question.format), not to be had here: the
// type answer areas are handed over as; QTQuestionAnswer is one.
package com.question.format;

public interface IQTQuestionAnswer {
}
