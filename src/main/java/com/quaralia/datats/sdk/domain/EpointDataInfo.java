/*
 * Plain data holder for one record pushed by EpointDatatsSdk.pushData. Each private field has a
 * getter and setter, and no method adds checks or logic. Records reach the server as JSON built by
 * DatatsJsonUtil.listToJson, which writes infodate in the yyyy-MM-dd HH:mm:ss pattern and writes
 * null String fields as empty strings.
 */
package com.quaralia.datats.sdk.domain;

import java.util.Date;

/**
 * json格式实体
 */
public class EpointDataInfo {
    /**
     * 单位GUID
     */
    private String ouguid;
    /**
     * 单位名称
     */
    private String ouname;
    /**
     * 业务ID
     */
    private String ywid;
    /**
     * 数据来源
     */
    private String datasource;
    /**
     * 表名称
     */
    private String tablename;

    /**
     * 推送内容
     */
    private String tablecontent;
    /**
     * 列数量
     */
    private int columnnums;
    /**
     * 日期
     */
    private Date infodate;
    /**
     * 操作类型
     */
    private String operatetype;
    /**
     * 操作说明
     */
    private String operatedescribe;

    /**
     * 采集任务Guid
     */
    private String taskguid;
    /**
     * 错误信息
     */
    private String errormsg;
    /**
     * 环节顺序
     */
    private int level;
    /**
     * 自定义字段，JSON格式，用于存放特定地市独有数据
     */
    private String custom;

    public String getYwid() {
        return ywid;
    }

    public void setYwid(String ywid) {
        this.ywid = ywid;
    }

    /**
     * The Date is stored and returned by reference, so a caller that changes it after setting also
     * changes this record.
     */
    public Date getInfodate() {
        return infodate;
    }

    public void setInfodate(Date infodate) {
        this.infodate = infodate;
    }

    /**
     * level and columnnums are int, so an unset record holds 0 and is serialized as 0 rather than
     * null.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTablecontent() {
        return tablecontent;
    }

    public void setTablecontent(String tablecontent) {
        this.tablecontent = tablecontent;
    }

    public String getOperatedescribe() {
        return operatedescribe;
    }

    public void setOperatedescribe(String operatedescribe) {
        this.operatedescribe = operatedescribe;
    }

    public String getTaskguid() {
        return taskguid;
    }

    public void setTaskguid(String taskguid) {
        this.taskguid = taskguid;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    /**
     * custom holds its own JSON text as a String, so after serialization it appears as an escaped
     * string inside the record, not as a nested object.
     */
    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    /**
     * No check ties columnnums to the content of tablecontent; both are stored exactly as set.
     */
    public int getColumnnums() {
        return columnnums;
    }

    public void setColumnnums(int columnnums) {
        this.columnnums = columnnums;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getOuguid() {
        return ouguid;
    }

    public void setOuguid(String ouguid) {
        this.ouguid = ouguid;
    }

    public String getOuname() {
        return ouname;
    }

    public void setOuname(String ouname) {
        this.ouname = ouname;
    }

    public String getOperatetype() {
        return operatetype;
    }

    public void setOperatetype(String operatetype) {
        this.operatetype = operatetype;
    }
    


}
