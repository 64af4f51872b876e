package com.bralador.pqbos.topatom.extra;

import java.util.ArrayList;

/**
 * The subtotals of a list: one SumInfo per group level. Rows go in one by one; the subtotal rows of
 * the groups they close are collected, and getLastSumData adds those of the groups still open.
 */
public class SumInfoManager {
	private ArrayList<SumInfo> m_alSumInfo;
	private ArrayList<ArrayList<String>> m_alSumData = new ArrayList<ArrayList<String>>();

	public SumInfoManager(ArrayList<SumInfo> alSumInfo) {
		m_alSumInfo = alSumInfo;
	}

	public void clearSumInfo() {
		for (SumInfo objSumInfo : m_alSumInfo)
			objSumInfo.clearSumInfo();
		m_alSumData.clear();
	}

	/**
	 * Feeds one row; answers the subtotal rows of the groups it closed (also collected).
	 */
	public ArrayList<ArrayList<String>> getSumData(ArrayList<String> alRow) {
		ArrayList<ArrayList<String>> alClosed = new ArrayList<ArrayList<String>>();
		for (SumInfo objSumInfo : m_alSumInfo) {
			objSumInfo.calculate(alRow);
			if (objSumInfo.isTargetFlushed())
				alClosed.add(objSumInfo.getValue());
		}
		m_alSumData.addAll(alClosed);
		return alClosed;
	}

	/**
	 * The collected subtotal rows, then those of the groups still open.
	 */
	public ArrayList<ArrayList<String>> getLastSumData() {
		ArrayList<ArrayList<String>> alResult = new ArrayList<ArrayList<String>>(m_alSumData);
		for (SumInfo objSumInfo : m_alSumInfo) {
			ArrayList<String> alLast = objSumInfo.getLastValue();
			if (alLast != null)
				alResult.add(alLast);
		}
		return alResult;
	}
}
