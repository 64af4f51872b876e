/*
 * Accumulates report rows into group subtotals or one grand total. The first constructor maps a
 * key spec and a list of sum-field names to column indexes. calculate then takes rows in order and
 * compares the key columns with the previous row. While they match, it adds the sum columns into a
 * running row. When a key changes, isTargetFlushed is true for that call and getValue formats the
 * finished group. getLastValue formats the still-open group, and clearSumInfo starts over.
 */
package com.bralador.pqbos.topatom.extra;

import com.bralador.pqcore.library.TypeX;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SumInfo {
	private String  					m_strTitle= "";
	private boolean 					m_bIsTotal = false;
	private ArrayList<Integer> 			m_alComparisonIndexes = null;
	private ArrayList<String> 			m_alPrevRow = null;
	private ArrayList<String>	 		m_alFieldDatas = null;
	private ArrayList<String>	 		m_alResultDatas = null;
	private ArrayList<Integer> 			m_alSumFieldIndexes = null;	
	private boolean 					m_bTargetFlushed = false;


	/**
	 * Column k of alTotalField becomes a sum index when its name equals any alSumField name,
	 * ignoring case, and a comparison index when it equals any parsed key name; a name repeated in
	 * alSumField adds k more than once.
	 */
	public SumInfo( String strTitle, String strInfo, ArrayList<String> alTotalField, ArrayList<String> alSumField ){
		m_strTitle = strTitle;
		
		if( strInfo.equals("TOTAL") ){
			m_bIsTotal = true;
		} 
		
		m_alComparisonIndexes = new ArrayList<Integer>();
		m_alSumFieldIndexes = new ArrayList<Integer>();
		ArrayList<String> alComFieldNames = new ArrayList<String>();
		
		// A "$" after the first character splits the key into several names, each cut after its
		// last dot, so "A$B.C" gives "A" and "C"; otherwise the one name is the text after the
		// last dot, or empty when there is no dot, as with "TOTAL".
		if( strInfo.lastIndexOf("$") > 0 ){
			StringTokenizer st = new StringTokenizer( strInfo, "$" );
			while( st.hasMoreTokens() ){
				String strFieldName = st.nextToken();
				//UB$ITM.ITM_INPUT_FLAG
				//전임목사$KLB.RCV_TYPE
				if( strFieldName.lastIndexOf(".") > 0 ) {
					strFieldName = strFieldName.substring(strFieldName.lastIndexOf(".")+1);
				} 
				alComFieldNames.add( strFieldName );
			}
		} 
		else {
			//UB.BILL_DATE
			alComFieldNames.add( (strInfo.lastIndexOf(".") >= 0 ) ? strInfo.substring( strInfo.lastIndexOf(".") + 1 ) : "" );
		}
					
		for( int k=0 ; k != alTotalField.size() ; k++ ){
			String strTotalFieldName = alTotalField.get(k);
			
			for( int i=0 ; i != alSumField.size() ; i++ ){
				String strSumFieldName = alSumField.get(i);
				if( strTotalFieldName.equalsIgnoreCase(strSumFieldName) ){ // 값을 합계 하는 대상일 경우
					m_alSumFieldIndexes.add(k);
				}
			}
			
			for( int a=0 ; a != alComFieldNames.size() ; a++ ){
				String strComFieldName = alComFieldNames.get(a);
				
				if( strTotalFieldName.equalsIgnoreCase(strComFieldName) ){ // 값을 비교하여 분기점을 만드는 대상일 경우
					m_alComparisonIndexes.add(k);
				}
			}
		}
	}
	
	/**
	 * Stores the given lists themselves; the previous row and last result start null, and
	 * cloneSumInfo fills the previous row in afterwards.
	 */
	public SumInfo( String strTitle, boolean bIsTotal, boolean bTargetFlushed, ArrayList<Integer> alComparisonIndexes, 
					ArrayList<String> alFieldDatas, ArrayList<Integer> alSumFieldIndexes ){
		m_strTitle = strTitle;
		m_bIsTotal = bIsTotal;
		m_bTargetFlushed = bTargetFlushed;
		m_alComparisonIndexes = alComparisonIndexes;
		m_alFieldDatas = alFieldDatas;
		m_alSumFieldIndexes = alSumFieldIndexes;
	}
	
	/**
	 * The next calculate call then starts a new group; the indexes, previous row and last result
	 * are left as they are.
	 */
	public void clearSumInfo(){
		if( m_alFieldDatas != null ){
			m_alFieldDatas.clear();
		}
		m_alFieldDatas = null;
		m_bTargetFlushed = false;
	}

	/**
	 * Null cells become "" first. With key column 0 and sum column 1, rows [A,1] and [A,2] add
	 * into the running row; [B,5] then flushes the A sums as the result and starts the next group.
	 */
	public void calculate( ArrayList<String> alData ){
		ArrayList<String> alTmp =  ( ArrayList<String> )alData.clone();

		for( int j=0 ; j != alTmp.size() ; j++ ){
			if( alTmp.get(j) == null ){
				alTmp.set( j, "" );
			}
		}

		if( m_alFieldDatas == null ){ // 처음 일 경우.
			m_alFieldDatas = alTmp;
			// The first row is also the comparison baseline and is the same list object as the
			// running row.
			m_alPrevRow = alTmp;
			m_bTargetFlushed = false;
		}
		else { // 두번째 row 이상부터 비교대상으로 판단한다.
			// 인덱스가 같은 이전 row 와 현재 row를 비교하여 같은지 판단한다.
			boolean bSame = equalData( alTmp ) || m_bIsTotal;
			// equalData runs before the total check, so the baseline still moves; a total never
			// flushes, and its sums span every row until getLastValue.
			if( !bSame  ){
				m_alResultDatas = ( ArrayList<String> )m_alFieldDatas.clone();
				m_alFieldDatas = alTmp;
				m_bTargetFlushed = true;
			}
			else { //같다면 이전 row에서 현재 row를 더한다.
				sumData( alTmp );
				m_bTargetFlushed = false;

			}
		}
	}
	
	
	/**
	 * True when every comparison column equals the baseline, and also when there are none; the
	 * baseline becomes a copy of this row only if comparison columns exist.
	 */
	private boolean equalData( ArrayList<String> alData ){
		boolean bEqual = true;
		
		for( int i = 0 ; i != m_alComparisonIndexes.size() ; i++ ){
			int nIdx = m_alComparisonIndexes.get(i);
			String strPrevData = m_alPrevRow.get(nIdx);
			String strCurrentData = alData.get(nIdx);

			bEqual &= strPrevData.equals(strCurrentData);
		}
		if( !m_alComparisonIndexes.isEmpty() ){
			m_alPrevRow = ( ArrayList<String> )alData.clone();
		}
		
		return bEqual;
	}

	/**
	 * An exception on one column ends the loop, so later sum columns of this row are not added.
	 */
	private void sumData( ArrayList<String> alData ){
		for( int i = 0 ; i != m_alSumFieldIndexes.size() ; i++ ){
			try {
				int nIdx = m_alSumFieldIndexes.get(i);
				double dbValue1 = TypeX.toDouble( m_alFieldDatas.get(nIdx) );
				double dbValue2 = TypeX.toDouble( alData.get(nIdx) );


				m_alFieldDatas.set( nIdx, TypeX.toString(dbValue1 + dbValue2) );
			} catch (Exception e){
				break;
			}
		}
	}
	
	public boolean isTargetFlushed(){
		return m_bTargetFlushed;
	}
	
	/**
	 * Needs a result from a flush or getLastValue. Edits that list in place: non-sum columns are
	 * blanked, and column 0 takes the title, e.g. "Subtotal - 12" when column 0 is itself summed
	 * to "12".
	 */
	public ArrayList<String> getValue(){
		for( int i = 0 ; i != m_alResultDatas.size() ; i++ ){
			if( ! m_alSumFieldIndexes.contains(i) ){
				m_alResultDatas.set( i, "" );
			}
		}
		
		String strResult = m_strTitle;
		if( m_alResultDatas.size() > 0 ){
			if( m_alSumFieldIndexes.contains(0) ){ // 그룹화 대상으로 조회된 필드지만, 합계처리도 필요한 경우

				String strData = m_alResultDatas.get(0);
				strResult = strResult.concat(" - ").concat(strData); 
			}
			
			m_alResultDatas.set( 0, strResult );
		}
		
		return m_alResultDatas;
	}
	
	/**
	 * Works on a copy of the running row, so the open group is reported without ending it; returns
	 * null when there is no running row.
	 */
	public ArrayList<String> getLastValue(){
		if( m_alFieldDatas != null ){
			m_alResultDatas = ( ArrayList<String> )m_alFieldDatas.clone();
			return getValue();	
		}
		else {
			return null;
		}
	}
	
	public ArrayList<Integer> getComparisonIndex(){
		return m_alComparisonIndexes;
	}

	public ArrayList<Integer> getFieldIndex(){
		return m_alSumFieldIndexes;
	}
	
	/**
	 * Copies indexes, running sums and the previous row that the next row is compared with; the
	 * last result is not carried over.
	 */
	public SumInfo cloneSumInfo(){
		ArrayList<Integer> alCloneComIndex = ( ArrayList<Integer> )m_alComparisonIndexes.clone();
		ArrayList<Integer> alCloneSumIndex = ( ArrayList<Integer> )m_alSumFieldIndexes.clone();
		ArrayList<String> alClonefield = null;

		// A null running row stays null, so the clone treats its next row as the first.
		if( m_alFieldDatas != null ){
			alClonefield = new ArrayList<String>();

			for(int i=0;i<m_alFieldDatas.size();i++){
				alClonefield.add(m_alFieldDatas.get(i));
			}
		}

		SumInfo objClone = new SumInfo( m_strTitle, m_bIsTotal, m_bTargetFlushed, alCloneComIndex, alClonefield, alCloneSumIndex );
		if( m_alPrevRow != null ){
			objClone.m_alPrevRow = ( ArrayList<String> )m_alPrevRow.clone();
		}

		return objClone;
	}	
}
