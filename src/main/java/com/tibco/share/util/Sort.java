/*
 * Sorts arrays in place with a recursive quicksort that partitions each range around its middle
 * element. Each static entry point wraps the array in a private Sort instance, fills only the
 * field that variant uses and calls the matching routine. byName and asNumbers first build a
 * parallel key array of strings or doubles and swap it in step with the objects. Variants taking
 * len sort only indexes 0 to len-1, and empty or single-entry ranges return at once.
 */
package com.tibco.share.util;

public final class Sort {

    Object[] array;
    
    // sorts the specified array of Objects by their string representation
    public static void byName(Object[] array)
    {
        // The string keys are computed once here instead of calling toString on every comparison.
        Sort s = new Sort(array);
        s.formStrArray();
        s.byName(0, array.length-1);
    }
    
    // sorts the specified array of Numbers by their doubleValue()
    public static void asNumbers(Number[] array)
    {
        Sort s = new Sort(array);
        s.formDoubleArray();
        s.asNumbers(0, array.length-1);
    }

    /**
     * Each element must be a Comparator; ordering follows compareTo called on the pivot.
     */
    public static void byComparator(Object[] array)
    {
	Sort s = new Sort(array);
	s.compSort(0, array.length-1);
    }

    public static void byComparator(Object[] array, int len)
    {
	Sort s = new Sort(array);
	s.compSort(0, len-1);
    }
    
    public static void sort(int[] iarray)
    {
	new Sort(iarray).isort(0, iarray.length-1);
    }

    public static void sort(int[] iarray, int len)
    {
	new Sort(iarray).isort(0, len-1);
    }

    public static void sort(long[] larray)
    {
	new Sort(larray).lsort(0, larray.length-1);
    }

    public static void sort(long[] larray, int len)
    {
	new Sort(larray).lsort(0, len-1);
    }

    /**
     * Ordering follows judge.compare(pivot, entry) with the sign reversed from the other variants.
     * For example, a judge returning left minus right turns [1, 2] into [2, 1].
     */
    public static void sort(Object[] array, SortJudge judge)
    {
	new Sort(array).sort(0, array.length-1, judge);
    }

    public static void sort(Object[] array, SortJudge judge, int len)
    {
	new Sort(array).sort(0, len - 1, judge);
    }
    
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
    
    private final void formStrArray()
    {
        strArray = new String[array.length];
        for(int i=array.length-1; 0<=i; i--)
            {
                Object obj = array[i];
                // Null entries sort under the empty string.
                strArray[i] = (null == obj) ? "" : obj.toString();
            }
    }
    
    /**
     * Each element must be a Number, or the cast throws.
     */
    private final void formDoubleArray()
    {
        doubleArray = new double[array.length];
        for(int i=array.length-1; 0<=i; i--)
            doubleArray[i] = ((Number)array[i]).doubleValue();
    }
    
    /**
     * Hoare-style partition: i skips entries below the pivot string, j skips entries above it, and
     * out-of-place pairs are swapped until the indexes cross. The bounds i < hi and lo < j keep
     * both scans inside the range.
     */
    private void byName(int lo, int hi)
    {
        if(hi <= lo)
            return;
        int i = lo;
        int j = hi;
        String mid = strArray[(i+j)/2];
        
        while(i <= j)
            {
                while((i < hi) && (0 < mid.compareTo(strArray[i])))
                    i++;
                while((lo < j) && (0 > mid.compareTo(strArray[j])))
                    j--;
                if(i <= j)
                    {
                        nameSwap(i, j);
                        i++;
                        j--;
                    }
            }
        // After crossing, [lo, j] holds keys no greater than the pivot and [i, hi] keys no
        // smaller, so each side is sorted on its own.
        if(i < hi)
            byName(i, hi);
        if(lo < j)
            byName(lo, j);
    }
    
    /**
     * Swaps the key and the object together so strArray stays aligned with array.
     */
    private final void nameSwap(int first, int second)
    {
        String temp = strArray[first];
        strArray[first] = strArray[second];
        strArray[second] = temp;
        Object obj = array[first];
        array[first] = array[second];
        array[second] = obj;
    }
    
    private void isort(int lo, int hi)
    {
	if(hi <= lo)
            return;
	int i = lo;
        int j = hi;
        int mid = iarray[(i+j)/2];
        
        while(i <= j)
            {
                while((i < hi) && (mid > iarray[i]))
                    i++;
                while((lo < j) && (mid < iarray[j]))
                    j--;
                if(i <= j)
                    {
                        iswap(i, j);
                        i++;
                        j--;
                    }
            }
        if(i < hi)
            isort(i, hi);
        if(lo < j)
            isort(lo, j);
    }
    
    private final void iswap(int first, int second)
    {
        int temp = iarray[first];
        iarray[first] = iarray[second];
        iarray[second] = temp;
    }
    
    private void lsort(int lo, int hi)
    {
	if(hi <= lo)
            return;
	int i = lo;
        int j = hi;
        long mid = larray[(i+j)/2];
        
        while(i <= j)
            {
                while((i < hi) && (mid > larray[i]))
                    i++;
                while((lo < j) && (mid < larray[j]))
                    j--;
                if(i <= j)
                    {
                        lswap(i, j);
                        i++;
                        j--;
                    }
            }
        if(i < hi)
            lsort(i, hi);
        if(lo < j)
            lsort(lo, j);
    }
    
    private final void lswap(int first, int second)
    {
        long temp = larray[first];
        larray[first] = larray[second];
        larray[second] = temp;
    }

    
    private void asNumbers(int lo, int hi)
    {
        if(hi <= lo)
            return;
        int i = lo;
        int j = hi;
        double mid = doubleArray[(i+j)/2];
        
        while(i <= j)
            {
                // The negated tests stop i on any entry not below the pivot and j on any entry not
                // above it.
                while((i < hi) && !(mid <= doubleArray[i]))
                    i++;
                while((lo < j) && !(mid >= doubleArray[j]))
                    j--;
                if(i <= j)
                    {
                        nswap(i, j);
                        i++;
                        j--;
                    }
            }
        if(i < hi)
            asNumbers(i, hi);
        if(lo < j)
            asNumbers(lo, j);
    }
    
    private final void nswap(int first, int second)
    {
        double d = doubleArray[first];
        doubleArray[first] = doubleArray[second];
        doubleArray[second] = d;
        Object obj = array[first];
        array[first] = array[second];
        array[second] = obj;
    }

    private void compSort(int lo, int hi)
    {
	if(hi <= lo)
            return;
        int i = lo;
        int j = hi;
        // The pivot is cast once per range, and each comparison calls its compareTo with the other
        // element.
        Comparator mid = (Comparator)array[(i+j)/2];

        while(i <= j)
	    {
                while((i < hi) && (0 < mid.compareTo(array[i])))
                    i++;
                while((lo < j) && (0 > mid.compareTo(array[j])))
                    j--;
                if(i <= j)
                    {
                        compSwap(i, j);
                        i++;
                        j--;
                    }
            }
        if(i < hi)
            compSort(i, hi);
        if(lo < j)
            compSort(lo, j);
    }

    private final void compSwap(int first, int second)
    {
        Object obj = array[first];
        array[first] = array[second];
        array[second] = obj;
    }

    private void sort(int lo, int hi, SortJudge judge)
    {
	if(hi <= lo)
            return;
        int i = lo;
        int j = hi;
        Object mid = array[(i+j)/2];

        while(i <= j)
	    {
                // i keeps moving while the judge ranks the entry before the pivot, which places
                // entries the judge ranks higher toward the front.
                while((i < hi) && (0 > judge.compare(mid, array[i])))
                    i++;
                while((lo < j) && (0 < judge.compare(mid, array[j])))
                    j--;
                if(i <= j)
                    {
                        swap(i, j);
                        i++;
                        j--;
                    }
            }
        if(i < hi)
            sort(i, hi, judge);
        if(lo < j)
            sort(lo, j, judge);
    }

    private final void swap(int first, int second)
    {
        Object o = array[first];
        array[first] = array[second];
        array[second] = o;
    }

    /**
     * Only the arrays that the chosen entry point uses are filled; the rest stay null.
     */
    String[] strArray = null;
    double[] doubleArray = null;
    int[] iarray = null;
    long[] larray = null;
}
