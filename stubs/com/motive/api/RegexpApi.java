/* Stand-in for com.motive.api.RegexpApi, from the host runtime's API, which cannot be had
   here: regular expression substitution, done with java.util.regex. */
package com.motive.api;

import java.util.regex.Pattern;

public class RegexpApi {

    /* Replaces every match of pattern in source; flags are java.util.regex.Pattern flags. */
    public String SubstituteAllMatches(String source, String pattern, String replacement, int flags){
        return Pattern.compile(pattern, flags).matcher(source).replaceAll(replacement);
    }
}
