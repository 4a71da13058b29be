/*
 * Orders item holders by ascending index, so freed holders (index -1) sort first; the subtraction
 * stays small for indexes in list range.
 */
package com.velnenor.camera.addon.attributegrid;

import java.util.Comparator;

@SuppressWarnings({"rawtypes", "unchecked"})
final class IndexComparator
        implements Comparator
{
    public final int compare(Object first, Object second)
    {
        ItemHolder firstHolder = (ItemHolder) first;
        ItemHolder secondHolder = (ItemHolder) second;
        return firstHolder.index - secondHolder.index;
    }
}
