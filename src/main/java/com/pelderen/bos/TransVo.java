package com.pelderen.bos;

import java.util.HashMap;

/**
 * 一次交易：交易号与参数
 */
public class TransVo {

	private final String serviceId;
	@SuppressWarnings("rawtypes")
	private final HashMap params;

	@SuppressWarnings("rawtypes")
	public TransVo(String serviceId, HashMap params) {
		this.serviceId = serviceId;
		this.params = params;
	}

	public String getServiceId() {
		return serviceId;
	}

	@SuppressWarnings("rawtypes")
	public HashMap getParams() {
		return params;
	}
}
