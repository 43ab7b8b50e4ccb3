/*
 * Stand-in for the iFlytek speech SDK (not served): the result XML of one evaluation, as
 * com.iflytek.ise.result.xml.XmlResultParser reads it.
 */
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
