package com.pelderen.bos;

import java.util.HashMap;

/**
 * 接收交易结果：HttpReqTask在UI线程回调，map中succeed为"true"表示成功，
 * transType回显请求的交易类型，失败时message为提示信息
 */
public interface ReceiveTransData {

	@SuppressWarnings("rawtypes")
	void execute(HashMap map);
}
