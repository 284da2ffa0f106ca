package com.tibco.pe.debugClient.util;

/**
 * This class implements a Quicksort algorithm for sorting an array of
 * objects.
 * <p>
 */

public final class Sort
{
    /**
     * Sort a vector of strings. If the item in the vector is not already
     * a string, toString is called to convert it.
     *
     * @param array the array to sort.
     */

    public static void byName(Object[] array)
    {
        Sort s = new Sort(array);
        s.formStrArray();
        // Ranges are inclusive. An empty or one-element array gives hi <= lo and returns at once.
        s.byName(0, array.length - 1);
    }

    /**
     * Sort a vector of numbers as if their values were doubles.
     *
     * @param array the array to sort.
     */

    public static void asNumbers(Number[] array)
    {
        Sort s = new Sort(array);
        s.formDoubleArray();
        s.asNumbers(0, array.length - 1);
    }

    /**
     * Sort objects using their compareTo method.
     *
     * @param array the array to sort.
     */

    public static void byComparator(Object[] array)
    {
        new Sort(array).compSort(0, array.length - 1);
    }

    /**
     * Sort objects item0 to item(<code>len</code> - 1) inclusive
     * using their compareTo method.
     *
     * @param array the array to sort.
     * @param len   the number of elements to sort.
     */

    public static void byComparator(Object[] array, int len)
    {
        // len counts the leading elements to sort. A len of 0 or 1 leaves the array unchanged.
        new Sort(array).compSort(0, len - 1);
    }

    /**
     * Sort an array of integers.
     *
     * @param iarray the array of integers to sort.
     */

    public static void sort(int[] iarray)
    {
        new Sort(iarray).isort(0, iarray.length - 1);
    }

    /**
     * Sort items item0 to item(<code>len</code> - 1) inclusive
     * of an array of integers.
     *
     * @param iarray the array of integers to sort.
     * @param len    the number of elements to sort.
     */

    public static void sort(int[] iarray, int len)
    {
        new Sort(iarray).isort(0, len - 1);
    }

    /**
     * Sort an array of long integers.
     *
     * @param larray the array of long integers to sort.
     */

    public static void sort(long[] larray)
    {
        new Sort(larray).lsort(0, larray.length - 1);
    }

    /**
     * Sort items item0 to item(<code>len</code> - 1) inclusive
     * of an array of long integers.
     *
     * @param larray the array of long integers to sort.
     * @param len    the number of elements to sort.
     */

    public static void sort(long[] larray, int len)
    {
        new Sort(larray).lsort(0, len - 1);
    }

    /**
     * Sort using a dynamic comparison method.
     *
     * @param array the array of objects to sort.
     * @param judge a class which implements the compare(a,b) method,
     *              this is called by the sort and should return the result
     *              of comparing <code>a</code> and <code>b</code>, in such a way
     *              that comparing <code>a</code> with <code>b</code> should be the
     *              same as reversing <code>a</code> and <code>b</code>.
     */

    public static void sort(Object[] array, SortJudge judge)
    {
        new Sort(array).sort(0, array.length - 1, judge);
    }

    /**
     * Sort using a dynamic comparison method.
     *
     * @param array the array of objects to sort.
     * @param judge a class which implements the compare(a,b) method,
     *              this is called by the sort and should return the result
     *              of comparing <code>a</code> and <code>b</code>, in such a way
     *              that comparing <code>a</code> with <code>b</code> should be the
     *              same as reversing <code>a</code> and <code>b</code>.
     * @param len   the number of elements to sort.
     */

    public static void sort(Object[] array, SortJudge judge, int len)
    {
        new Sort(array).sort(0, len - 1, judge);
    }

    /*
     ****************************************************************
     *  Internal stuff.
     */

    Object[] array;

    /**
     * Each instance fills only the one typed array its entry point uses; the others stay null.
     */
    private Sort(Object[] array)
    {
        this.array = array;
    }

    private Sort(int[] iarray)
    {
        this.iarray = iarray;
    }

    private Sort(long[] larray)
    {
        this.larray = larray;
    }

    /*
     *  Create an array of objects's string values.
     */

    private final void formStrArray()
    {
        strArray = new String[array.length];

        for (int i = array.length - 1; 0 <= i; --i)
        {
            Object obj = array[i];

            // A null element sorts as the empty string. Each string is formed once here, so
            // toString is not called again during the sort.
            strArray[i] = (null == obj ? "" : obj.toString());
        }
    }

    /*
     *  Create an array of objects's values as double.
     */

    private final void formDoubleArray()
    {
        doubleArray = new double[array.length];

        for (int i = array.length - 1; 0 <= i; --i)
        {
            // Every element must be non-null. Converting to double can merge distinct long values:
            // 2^53 and 2^53 + 1 both become 9007199254740992.0 and then sort as equal.
            doubleArray[i] = ((Number)array[i]).doubleValue();
        }
    }

    /*
     *  Sort items on their object values as Strings.
     */

    private void byName(int lo, int hi)
    {
        if (hi <= lo)
        {
            return;
        }

        int i = lo;
        int j = hi;

        // The pivot value is copied out because swaps move the pivot element itself during
        // partitioning.
        String mid = strArray[(i + j) / 2];

        while (i <= j)
        {
            // Both scans stop on an element equal to the pivot, so equal items are swapped too.
            // This keeps i and j moving through runs of duplicates, and it means the sort is not
            // stable. The lo and hi bounds keep the scans inside the range.
            while (i < hi && 0 < mid.compareTo(strArray[i]))
            {
                ++i;
            }

            while (lo < j && 0 > mid.compareTo(strArray[j]))
            {
                --j;
            }

            if (i <= j)
            {
                nameSwap(i, j);
                ++i;
                --j;
            }
        }

        // After partitioning, j < i. Items lo..j are no greater than the pivot and items i..hi are
        // no smaller. Only ranges of two or more items are recursed into.
        if (i < hi)
        {
            byName(i, hi);
        }

        if (lo < j)
        {
            byName(lo, j);
        }
    }

    /**
     * strArray and array are swapped together so each string stays at the index of the object it
     * came from.
     */
    private final void nameSwap(int first, int second)
    {
        String tmp = strArray[first];
        strArray[first] = strArray[second];
        strArray[second] = tmp;

        Object obj = array[first];
        array[first] = array[second];
        array[second] = obj;
    }

    /*
     *  Sort integers items.
     */

    private void isort(int lo, int hi)
    {
        if (hi <= lo)
        {
            return;
        }

        int i = lo;
        int j = hi;

        int mid = iarray[(i + j) / 2];

        while (i <= j)
        {
            while (i < hi && mid > iarray[i])
            {
                ++i;
            }

            while (lo < j && mid < iarray[j])
            {
                --j;
            }

            if (i <= j)
            {
                iswap(i, j);
                ++i;
                --j;
            }
        }

        if (i < hi)
        {
            isort(i, hi);
        }

        if (lo < j)
        {
            isort(lo, j);
        }
    }

    private final void iswap(int first, int second)
    {
        int tmp = iarray[first];
        iarray[first] = iarray[second];
        iarray[second] = tmp;
    }

    /*
     *  Sort long items.
     */

    private void lsort(int lo, int hi)
    {
        if (hi <= lo)
        {
            return;
        }

        int i = lo;
        int j = hi;

        long mid = larray[(i + j) / 2];

        while (i <= j)
        {
            while (i < hi && mid > larray[i])
            {
                ++i;
            }

            while (lo < j && mid < larray[j])
            {
                --j;
            }

            if (i <= j)
            {
                lswap(i, j);
                ++i;
                --j;
            }
        }

        if (i < hi)
        {
            lsort(i, hi);
        }

        if (lo < j)
        {
            lsort(lo, j);
        }
    }

    private final void lswap(int first, int second)
    {
        long tmp = larray[first];
        larray[first] = larray[second];
        larray[second] = tmp;
    }

    /*
     *  Sort objects items as Numbers.
     */

    private void asNumbers(int lo, int hi)
    {
        if (hi <= lo)
        {
            return;
        }

        int i = lo;
        int j = hi;

        double mid = doubleArray[(i + j) / 2];

        while (i <= j)
        {
            // NaN compares false both ways, so these negated tests step over NaN entries instead
            // of stopping on them. The bounds on i and j end the scan.
            while (i < hi && !(mid <= doubleArray[i]))
            {
                ++i;
            }

            while (lo < j && !(mid >= doubleArray[j]))
            {
                --j;
            }

            if (i <= j)
            {
                nswap(i, j);
                ++i;
                --j;
            }
        }

        if (i < hi)
        {
            asNumbers(i, hi);
        }

        if (lo < j)
        {
            asNumbers(lo, j);
        }
    }

    /**
     * Keeps doubleArray and array in step, as nameSwap does for strings.
     */
    private final void nswap(int first, int second)
    {
        double tmp = doubleArray[first];
        doubleArray[first] = doubleArray[second];
        doubleArray[second] = tmp;

        Object obj = array[first];
        array[first] = array[second];
        array[second] = obj;
    }

    /*
     *  Sort objects items using their compareTo method.
     */

    private void compSort(int lo, int hi)
    {
        if (hi <= lo)
        {
            return;
        }

        int i = lo;
        int j = hi;

        // Only the pivot is cast, so every element picked as a pivot must be a Comparator or a
        // ClassCastException is thrown. The other elements are only passed to its compareTo.
        Comparator mid = (Comparator)array[(i + j) / 2];

        while (i <= j)
        {
            while (i < hi && 0 < mid.compareTo(array[i]))
            {
                ++i;
            }

            while (lo < j && 0 > mid.compareTo(array[j]))
            {
                --j;
            }

            if (i <= j)
            {
                compSwap(i, j);
                ++i;
                --j;
            }
        }

        if (i < hi)
        {
            compSort(i, hi);
        }

        if (lo < j)
        {
            compSort(lo, j);
        }
    }

    private final void compSwap(int first, int second)
    {
        Object obj = array[first];
        array[first] = array[second];
        array[second] = obj;
    }

    /*
     *  Sort objects using a dynamic comparator.
     */

    private void sort(int lo, int hi, SortJudge judge)
    {
        if (hi <= lo)
        {
            return;
        }

        int i = lo;
        int j = hi;

        Object mid = array[(i + j) / 2];

        while (i <= j)
        {
            // The judge's sign is read the opposite way to the compareTo sorts: an item for which
            // compare(pivot, item) is negative ends up before the pivot. So a judge returning a -
            // b turns 1, 3, 2 into 3, 2, 1.
            while (i < hi && 0 > judge.compare(mid, array[i]))
            {
                ++i;
            }

            while (lo < j && 0 < judge.compare(mid, array[j]))
            {
                --j;
            }

            if (i <= j)
            {
                swap(i, j);
                ++i;
                --j;
            }
        }

        if (i < hi)
        {
            sort(i, hi, judge);
        }

        if (lo < j)
        {
            sort(lo, j, judge);
        }
    }

    private final void swap(int first, int second)
    {
        Object tmp = array[first];
        array[first] = array[second];
        array[second] = tmp;
    }

    /*
     ****************************************************************
     *  Bits for the sorted types.
     */

    String[] strArray = null;
    double[] doubleArray = null;

    int[] iarray = null;
    long[] larray = null;
}
