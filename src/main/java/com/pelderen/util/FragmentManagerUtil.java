/*
 * Wraps a support FragmentManager to look up fragments by class name and to pop back to a named
 * fragment. Each method first returns a default (nothing popped, false or null) when the manager
 * is null or getFragments returns null; every method except queryFragmentIsEmpty also does so for
 * a null or empty name. Matches compare the given name with getClass().getName().
 */
package com.pelderen.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 将fragment操作相关功能封装在此类中
 * 
 *
 */
public class FragmentManagerUtil {

	/**
	 * Null when built with the no-argument constructor, which makes every method return its
	 * default.
	 */
	private FragmentManager mFragmentManager;

	/**
	 * 不带FragmentManager的构造，所有操作都不执行
	 */
	public FragmentManagerUtil(){
	}

	public FragmentManagerUtil(FragmentManager fragmentManager) {
		this.mFragmentManager = fragmentManager;
	}

	/***
	 * 弹出到指定fragment所在的位置
	 * 
	 * @param simpleName
	 *            Fragment类的名字,比如用类名的方式 XXFragment.class.getName();
	 */
	public void popBackStackToFragment(String simpleName) {
		if (simpleName == null || simpleName.length() == 0
				|| mFragmentManager == null) {
			return;
		}
		List<Fragment> fragmentList = mFragmentManager.getFragments();
		if (fragmentList == null) {
			return;
		}
		fragmentList = mFragmentManager.getFragments();
		// Walks from the newest entry down, requesting one pop for each null or non-matching
		// fragment and stopping at the first match; popBackStack only enqueues the pop, so the
		// list read above is what gets walked. With [A, B, C] and A's name, two pops are
		// requested.
		for (int i = fragmentList.size() - 1; i >= 0; i--) {
			Fragment temporaryFragment = fragmentList.get(i);
			if (temporaryFragment == null) {
				mFragmentManager.popBackStack();
			}else if (simpleName.equals(temporaryFragment.getClass().getName())) {
				return;
			}else{
				mFragmentManager.popBackStack();
			}
		}
	}

	/**
	 * 查找最后一个fragment是否是自己
	 * 
	 * @param fragmentClassName
	 *            Fragment类的名字,比如用类名的方式 XXFragment.class.getName();
	 * @return
	 */
	public boolean findFragmentLast(String fragmentClassName) {
		boolean result = false;
		if (fragmentClassName == null || fragmentClassName.length() == 0
				|| mFragmentManager == null) {
			return result;
		}
		List<Fragment> temporaryList = mFragmentManager.getFragments();
		if (temporaryList == null) {
			return result;
		}
		// Only the last non-null fragment is compared: for [A, B, null] a query for B gives true
		// and a query for A gives false.
		for (int i = temporaryList.size() - 1; i >= 0; i--) {
			Fragment temporaryFragment = temporaryList.get(i);
			if (temporaryFragment == null) {
				continue;
			}
			if (fragmentClassName.equals(temporaryFragment.getClass().getName())) {
				result = true;
			}
			// 只判断最后一个非空的fragment，直接返回结果
			return result;
		}
		return result;
	}

	/**
	 * 查找fragment所在的位置
	 * 
	 * @param fragmentClassName
	 *            Fragment类的名字,比如用类名的方式 XXFragment.class.getName();
	 * @return
	 */
	public Integer findLocationByFragment(String fragmentClassName) {
		Integer location = null;
		if (fragmentClassName == null || fragmentClassName.length() == 0
				|| mFragmentManager == null) {
			return location;
		}
		List<Fragment> temporaryList = mFragmentManager.getFragments();
		if (temporaryList == null) {
			return location;
		}
		// Returns the first matching index counted from the start, with null entries counted, or
		// null when nothing matches.
		for (int i = 0; i < temporaryList.size(); i++) {
			Fragment temporaryFragment = temporaryList.get(i);
			if (temporaryFragment == null) {
				continue;
			}
			if (fragmentClassName.equals(temporaryFragment.getClass().getName())) {
				return i;
			}
		}
		return location;
	}

	/**
	 * 查询fragment是空的，里面是空的，fragment里面没有内容
	 * 
	 * @return true：里面有fragment没有被pop，false：里面没有fragment，都被pop
	 */
	public boolean queryFragmentIsEmpty() {
		boolean result = false;
		if (mFragmentManager == null) {
			return result;
		}
		List<Fragment> temporaryList = mFragmentManager.getFragments();
		if (temporaryList == null) {
			return result;
		}
		// Returns true at the first non-null fragment, so the result is false only for an empty or
		// all-null list.
		for (int i = 0; i < temporaryList.size(); i++) {
			Fragment temporaryFragment = temporaryList.get(i);
			if (temporaryFragment == null) {
				continue;
			}
			// 存在非空的fragment，直接返回true
			return true;
		}
		return result;
	}
	
}
