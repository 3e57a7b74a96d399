/*
 * Holds one logged-in user's profile and permission sets, and answers function-permission checks
 * against them. Profile fields are plain strings that mostly default to empty. The permission sets
 * are comma-delimited text kept in StringBuffers, and the getters and setters pass those buffers
 * by reference, so text appended through a getter changes the user's state directly.
 * hasTheFunction reads modulepriv, funcpriv, super_admin and the isBThree flag, so set those
 * before any permission is checked.
 */
package com.pelderen.bos;

public class User{

    private String a0100="";
    private String dbname="";        //用户库
    private String userName="";        //用户名(username)
    private String passWord="";        //密码
    private String userFullName="";        //用户全名
    private String userId="";        //用户编号
    private String userOrgId="";        //上级机构
    /**
     * Unlike most string fields here, this has no empty default, so getUserOrgDesc returns null
     * until it is set; userDeptDesc and rongCloudToken behave the same way.
     */
    private String userOrgDesc;        //用户机构
    private String userDeptId="";        //部门
    private String userDeptDesc;        //部门名
    private String userPosId="";        //用户职位ID
    private String userEmail="";        //email
    private String userTelephone="";    //手机
    private String status="";            //用户状态
    private String unit_id="";    		//用户归属单位	

    private String busi_unit_id="";        //业务单位
    /**
     * Grants every function in hasTheFunction, but only when isBThree is false and the module
     * check has passed.
     */
    private boolean super_admin=false;
    private boolean isBThree=false;    //是否登录bos3.0
    /**
     * Function ids as a comma-delimited list. hasTheFunction searches for ",id,", so the text
     * needs a comma before the first id and after the last, e.g. ",12,40,".
     */
    private StringBuffer funcpriv= new StringBuffer();
    private StringBuffer threeuser_funcpriv= new StringBuffer(); //bos30特有权限，以区分和bos原有权限不冲突
    private StringBuffer tablepriv= new StringBuffer() ;
    private StringBuffer fieldpriv= new StringBuffer() ;
    private StringBuffer dbpriv= new StringBuffer() ;
    private StringBuffer recordpriv= new StringBuffer() ;
    private StringBuffer condpriv= new StringBuffer() ;
    private StringBuffer managepriv= new StringBuffer() ;    //管理范围
    private StringBuffer kqmanagepriv= new StringBuffer() ;    //考勤管理范围
    /**
     * Module ids in the same ",id," form. An empty value makes every check that names a module
     * fail.
     */
    private String modulepriv="";
    private String rongCloudToken;//融云token

    /**
     * Sets only the login name and password; every other field keeps its default until its setter
     * runs.
     */
    public User(String name,String password)
    {
    	userName=name;
    	passWord=password;
    }
    
    public String getModulepriv() {
        return modulepriv;
    }

    public void setModulepriv(String modulepriv) {
        // Null becomes empty so that hasTheFunction can call indexOf on modulepriv without a null
        // check.
        if(modulepriv==null)
            modulepriv="";
        this.modulepriv = modulepriv;
    }
    public String getA0100() {
        return a0100;
    }

    public void setA0100(String a0100) {
        this.a0100 = a0100;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserOrgId() {
        return userOrgId;
    }

    public void setUserOrgId(String userOrgId) {
        this.userOrgId = userOrgId;
    }

    public String getUserOrgDesc() {
        return userOrgDesc;
    }

    public void setUserOrgDesc(String userOrgDesc) {
        this.userOrgDesc = userOrgDesc;
    }

    public String getUserDeptId() {
        return userDeptId;
    }

    public void setUserDeptId(String userDeptId) {
        this.userDeptId = userDeptId;
    }

    public String getUserDeptDesc() {
        return userDeptDesc;
    }

    public void setUserDeptDesc(String userDeptDesc) {
        this.userDeptDesc = userDeptDesc;
    }

    public String getUserPosId() {
        return userPosId;
    }

    public void setUserPosId(String userPosId) {
        this.userPosId = userPosId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserTelephone() {
        return userTelephone;
    }

    public void setUserTelephone(String userTelephone) {
        this.userTelephone = userTelephone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public String getBusi_unit_id() {
        return busi_unit_id;
    }

    public void setBusi_unit_id(String busi_unit_id) {
        this.busi_unit_id = busi_unit_id;
    }

    public boolean isSuper_admin() {
        return super_admin;
    }

    public void setSuper_admin(boolean super_admin) {
        this.super_admin = super_admin;
    }

    /**
     * Returns the live buffer, not a copy, so callers can append ids to it in place.
     */
    public StringBuffer getFuncpriv() {
        return funcpriv;
    }

    /**
     * Stores the caller's buffer itself, so later changes the caller makes to it show up in
     * permission checks.
     */
    public void setFuncpriv(StringBuffer funcpriv) {
        this.funcpriv = funcpriv;
    }

    public StringBuffer getThreeuser_funcpriv() {
        return threeuser_funcpriv;
    }

    public void setThreeuser_funcpriv(StringBuffer threeuser_funcpriv) {
        this.threeuser_funcpriv = threeuser_funcpriv;
    }
    
    public StringBuffer getTablepriv() {
        return tablepriv;
    }

    public void setTablepriv(StringBuffer tablepriv) {
        this.tablepriv = tablepriv;
    }

    public StringBuffer getFieldpriv() {
        return fieldpriv;
    }

    public void setFieldpriv(StringBuffer fieldpriv) {
        this.fieldpriv = fieldpriv;
    }

    public StringBuffer getDbpriv() {
        return dbpriv;
    }

    public void setDbpriv(StringBuffer dbpriv) {
        if(dbpriv==null){
            this.dbpriv.setLength(0);
        }
        this.dbpriv = dbpriv;
    }

    public StringBuffer getRecordpriv() {
        return recordpriv;
    }

    public void setRecordpriv(StringBuffer recordpriv) {
        this.recordpriv = recordpriv;
    }

    public StringBuffer getCondpriv() {
        return condpriv;
    }

    public void setCondpriv(StringBuffer condpriv) {
        this.condpriv = condpriv;
    }

    public StringBuffer getManagepriv() {
        return managepriv;
    }

    public void setManagepriv(StringBuffer managepriv) {
        this.managepriv = managepriv;
    }

    public StringBuffer getKqmanagepriv() {
        return kqmanagepriv;
    }

    public void setKqmanagepriv(StringBuffer kqmanagepriv) {
        this.kqmanagepriv = kqmanagepriv;
    }

    public String getRongCloudToken() {
        return rongCloudToken;
    }

    public void setRongCloudToken(String rongCloudToken) {
        this.rongCloudToken = rongCloudToken;
    }

    /**
     * Returns false at once when a non-empty mod_id is absent from modulepriv. Otherwise, in bos3
     * mode only funcpriv counts; outside it, super_admin grants everything and other users fall
     * back to funcpriv. Example: with modulepriv ",3,7," and funcpriv ",112,12,", the call
     * ("12","7") finds ",7," and then ",12," at index 4, so it returns true. The call ("11","7")
     * finds no ",11," and returns false.
     */
    public boolean hasTheFunction(String func_id,String mod_id)
    {
    	boolean b=false;
		if(mod_id!=null&&mod_id.length()>0)
		{
			// The commas on both sides keep "7" from matching inside an id such as "17".
			if(modulepriv.indexOf(","+mod_id+",")==-1)	//子模块权限
			{
				return b;
			}
		}
		// In bos3 mode super_admin is not consulted, so an admin still needs the id listed in
		// funcpriv.
		if(isBThree()){
            String strtemp=","+func_id+",";
            if(funcpriv.indexOf(strtemp) != -1) {
                b=true;
            }
        }else{
            if(super_admin)
            {
                b=true;
            }else{
                String strtemp=","+func_id+",";
                if(funcpriv.indexOf(strtemp) != -1) {
                    b=true;
                }
            }
        }
       
        return b;
    }

    public boolean hasTheFunction(String func_id)
    {
    	// An empty mod_id skips the module check, leaving the decision to funcpriv and
    	// super_admin.
    	return hasTheFunction(func_id,"");
    }

    public boolean isBThree() {
        return isBThree;
    }

    public void setBThree(boolean isBThree) {
        this.isBThree = isBThree;
    }
}
