// Stand-in for the maker's storage client (com.xh.storageclient), not to be had here. Question
// stems come from the backend as it stores them; the stand-in server stores them plain, so
// decrypt hands back what it is given.
package com.xh.storageclient;

public class ExamBookManager {

    public static String decrypt(String content) {
        return content;
    }
}
