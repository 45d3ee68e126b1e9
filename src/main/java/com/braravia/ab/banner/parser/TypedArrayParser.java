/*
 * Resolves an entry of a typed array that holds resource ids into the array that id names.
 */
package com.braravia.ab.banner.parser;

import android.content.res.TypedArray;

/** Follows one entry of an array of arrays. */
public class TypedArrayParser {

    public TypedArray getTypedArray(TypedArray array, int index) {
        // An entry with no resource id yields id 0, which the resource lookup rejects.
        return array.getResources().obtainTypedArray(array.getResourceId(index, 0));
    }

    public String[] getArrayString(TypedArray array, int index) {
        return array.getResources().getStringArray(array.getResourceId(index, 0));
    }
}
