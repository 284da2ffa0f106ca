/*
 * Ring of per-interval totals: addValue adds to the open interval, roll stores it in the next
 * slot, and average, sum and rate count only slots holding a non-negative value.
 */
package com.tibco.pe.core;

final class Sampler {

    int data[];
    int index;
    int current;

    Sampler(int count) {
        data = new int[count];
        // The other slots start at -1, marking them unfilled; slot 0 starts filled with 0.
        for (int i = data.length - 1 ; 0 < i;) {
            data[i--] = -1;
        }
        current = 0;
        data[0] = 0;
        index = 0;
    }

    void addValue(int value) {
        current += value;
    }

    void roll() {
        data[index] = current;
        current = 0;
        index++;
        if (data.length <= index) {
            index = 0;
        }
    }

    int average() {
        int sum = 0;
        int count = 0;
        for (int i = data.length - 1; 0 <= i; i--) {
            int d = data[i];
            if (0 <= d) {
                sum += d;
                count++;
            }
        }
        return (sum / count);
    }

    int sum() {
        int sum = 0;
        int count = 0;
        for (int i = data.length - 1; 0 <= i; i--) {
            int d = data[i];
            if (0 <= d) {
                sum += d;
                count++;
            }
        }
        if (data.length > count) {
            // Extrapolates to the full ring, e.g. 4 slots with 2 filled totalling 10 gives 10*4/2
            // = 20.
            sum = (sum * data.length) / count;
        }
        return sum;
    }

    int rate(int multiplier, int divider) {
        return (sum() * multiplier / (data.length * divider));
    }
}
