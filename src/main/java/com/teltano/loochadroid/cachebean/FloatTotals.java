/*
 * Holds a timestamp, a label and four running float sums, each starting at zero and increased in
 * place by its matching add method.
 */
package com.teltano.loochadroid.cachebean;

public class FloatTotals {
    public long timestamp;
    public String label;
    public float firstValue = 0.0f;
    public float secondValue = 0.0f;
    public float thirdValue = 0.0f;
    public float fourthValue = 0.0f;

    public void addFirst(float value) {
        firstValue += value;
    }

    public void addSecond(float value) {
        secondValue += value;
    }

    public void addThird(float value) {
        thirdValue += value;
    }

    public void addFourth(float value) {
        fourthValue += value;
    }

}
