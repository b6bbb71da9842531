/*
 * Plain holder for the fields shared by log records: phone id, a timestamp string, user id, mobile
 * number and project number, plus a content payload. Each field has a getter and setter that do no
 * checking, so it stays null until it is set.
 */
package com.calnotix.handwrite.bean;

public class LogCommInfo {
    private String _phoneId;
    private String _dataTimeStr;
    private String _userId;
    private String _userMoible;
    private String _projectNum;
    /**
     * Typed Object so any payload can be attached; readers must cast it back to its real type.
     */
    private Object _content;


    public String get_phoneId() {
        return this._phoneId;
    }  public void set_phoneId(String _phoneId) {
        this._phoneId = _phoneId;
    }

    public String get_dataTimeStr() {
        return this._dataTimeStr;
    }  public void set_dataTimeStr(String _dataTimeStr) {
        this._dataTimeStr = _dataTimeStr;
    }

    public String get_userId() {
        return this._userId;
    }  public void set_userId(String _userId) {
        this._userId = _userId;
    }

    public String get_userMoible() {
        return this._userMoible;
    }  public void set_userMoible(String _userMoible) {
        this._userMoible = _userMoible;
    }

    public String get_projectNum() {
        return this._projectNum;
    }  public void set_projectNum(String _projectNum) {
        this._projectNum = _projectNum;
    }


    public Object get_content() {
        return _content;
    }  public void set_content(Object _content) {
        this._content = _content;
    }

}
