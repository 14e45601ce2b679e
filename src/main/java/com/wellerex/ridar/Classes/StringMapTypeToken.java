/*
 * Carries the generic type Map<String, String>, so Gson can parse a JSON object into pairs of
 * strings.
 */
package com.wellerex.ridar.Classes;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class StringMapTypeToken extends TypeToken<Map<String, String>> {
    StringMapTypeToken(RidesLoader owner) {
    }
}
