/*
 * Keeps the single roster of class users: getInstance creates it lazily under a lock, and the
 * lookup and removal methods scan that stored instance in order, skipping null entries. The local
 * user is held in a separate field, and no method here adds it to or removes it from the list.
 */
package com.renlania.BaseClass;

import com.utils.ToolsUtils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * 课堂用户集合类
 *
 */
public class CUserList extends ArrayList<CUser> {
	private static final long serialVersionUID = 1L;
	private static CUserList userlist = null;
	private  CUser localUser;

	private CUserList() {

	}

	public static synchronized CUserList getInstance() {
		if (userlist == null) {
			userlist = new CUserList();
		}
		return userlist;
	}


	public boolean deleteUser(String userId) {
		boolean result = false;
		if(ToolsUtils.isEmpty(userId)==false){
			for (CUser muser : userlist) {

				if(muser == null){
					continue;
				}
				if(userId.equals(muser.getUserId())){
					// The break right after remove stops the for-each before its iterator sees the
					// changed list, which would throw ConcurrentModificationException; only the
					// first user with the id is removed.
					remove(muser);
					result = true;
					break;
				}
			}

		}

		return result;

	}

	/**
	 * 清空所有用户列表
	 */
	public void removeAllUser(){

		if(userlist != null){

			userlist.clear();

		}

	}

	/**
	 * 课堂中老师是否在线
	 */
	public boolean isTeacherIn(){
		boolean result = false;

		if(userlist == null || userlist.size() ==0){
			return result;
		}
		for (CUser muser : userlist) {
			if (muser == null) {
				continue;
			}
			if(muser.getUserType() == BaseClassParams.userType_Teacher){
				result = true;
				break;
			}

		}
		return result;
	}


	/**
	 * Returns the first user whose role is userType_Teacher, or null when none is found;
	 * isTeacherIn runs the same scan but returns a boolean.
	 */
	public CUser getTeacher(){
		CUser result = null;
		if(userlist == null || userlist.size() ==0){
			return result;
		}
		for (CUser muser : userlist) {
			if (muser == null) {
				continue;
			}
			if(muser.getUserType() == BaseClassParams.userType_Teacher){
				result = muser;
				break;
			}

		}
		return result;
	}

	public CUser getUserByUserId(String userId){
		CUser result = null;
		if(StringUtils.isEmpty(userId)==false){
			for (CUser muser : userlist) {

				if(muser == null){
					continue;
				}
				if(userId.equals(muser.getUserId())){
					result = muser;
					break;
				}
			}
		}
		return result;
	}

	public CUser getLocalUser() {
		return localUser;
	}

	public void setLocalUser(CUser localUser) {
		this.localUser = localUser;
	}

}
