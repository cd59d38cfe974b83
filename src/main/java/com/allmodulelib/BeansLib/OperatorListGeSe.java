/*
 * Holds one operator row as strings, filled by AsynctaskOperatorList from named columns.
 */
package com.allmodulelib.BeansLib;

/** One operator (service) of GetServiceList. */
public class OperatorListGeSe {
    public String serviceId;
    public String serviceName;
    public String smsCode;
    public String serviceType;
    public String serviceMode;
    public String operatorId;
}
