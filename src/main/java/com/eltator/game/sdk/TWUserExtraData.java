/*
 * Collects the role snapshot the game passes to TwAPI.submitExtendData. That method posts it, with
 * the app and channel ids, to the SDK's data upload and hands the same object to the log reporter.
 * There are setters only and nothing here reads the values back. The upload takes them from the
 * object's JSON form through EltatorPay.addFields, where each value becomes text.
 */
package com.eltator.game.sdk;

/**
 * The role data the game reports; TwAPI sends every field that is set.
 */
public class TWUserExtraData {
    private int dataType;
    private String eventType;
    private String additionalParameters;
    /**
     * Like every int and long field here, it holds 0 when never set, and that cannot be told apart
     * from a real 0.
     */
    private int userID;
    private String serverID;
    private String serverName;
    private String roleName;
    /**
     * Text here, while TWPayParams keeps the role level as an int, so a caller filling both from
     * one number must convert it for one of them.
     */
    private String roleLevel;
    private String roleID;
    /**
     * Money amounts here and in balance and totalPayAmount are text and are stored exactly as
     * given, with no parsing or rounding.
     */
    private String moneyNum;
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    private String guildLevel;
    private String guildLeader;
    /**
     * A long rather than an int, so values past about 2.1 billion still fit.
     */
    private long power;
    private int professionid;
    private String profession;
    private int roleGender;
    private int professionroleid;
    private String professionrolename;
    /**
     * An int here, while TWPayParams carries vip as text.
     */
    private int vip;
    private String roleGradeDesc;
    private long roleGradeUTime;
    private String balance;
    private String totalPayAmount;
    /**
     * A long like power, kept as given with no unit applied.
     */
    private long totalOnlineTime;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setRoleGradeDesc(String roleGradeDesc) {
        this.roleGradeDesc = roleGradeDesc;
    }

    public void setRoleGradeUTime(long roleGradeUTime) {
        this.roleGradeUTime = roleGradeUTime;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public void setTotalOnlineTime(long totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }
}
