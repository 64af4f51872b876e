/*
 * Supplies public holidays to a CalendarAtom. GetData first reloads the cached HolidayData from
 * the activity's preferences as JSON. If the requested month is not cached, it fetches that month
 * as XML from a remote service, adds it and saves the cache back. It then turns every stored
 * holiday of the month into a white-on-red schedule entry and flags each covered day on the atom
 * in red.
 */
package com.bralador.pqbos.topatom.extra;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.topatom.CalendarAtom;
import com.bralador.pqcore.library.StringLib;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HolidayManager {
	private String FILE_NAME = "CalendarHoliday.xml";
	public static HolidayManager m_Instance;
	private CalendarAtom objAtom;
	private String m_strServiceURL = "http://apis.data.go.kr/B090041/openapi/service/SpcdeInfoService/getRestDeInfo";
	private String m_strServiceKey = "YOUR_SERVICE_KEY";
	private HolidayData m_Holiday = new HolidayData();
	/**
	 * Read only by Load, which checks whether this file exists.
	 */
	public String FileName = FileLib.getDeployPath() + "/" + FILE_NAME;

	SharedPreferences mPrefs;

	public HolidayManager(CalendarAtom objAtom) {
		this.objAtom = objAtom;
		// getPreferences(0) gives the activity's private preferences. The cast requires the
		// document's context to be an Activity.
		mPrefs = ((Activity) objAtom.getDocument().getActivityCtx()).getPreferences(0);
		// The project's settings may name another service and key (holiday.uri, holiday.key).
		EnvironmentInfo objEnv = objAtom.getDocument().getEnvironmentInfo();
		if (!StringLib.isEmpty(objEnv.getHolidayAddress()))
			m_strServiceURL = objEnv.getHolidayAddress();
		if (!StringLib.isEmpty(objEnv.getHolidayKey()))
			m_strServiceKey = objEnv.getHolidayKey();
	}

	public ArrayList<CalendarScheduleData> GetData(int nYear, int nMonth) {
		String strYear, strMonth;

		ArrayList<CalendarScheduleData> datas = new ArrayList<>();

		Gson Serializer = new Gson();
		String json = mPrefs.getString("CalendarHoliday", "");
		// Gson returns null for the empty default string, in which case the in-memory HolidayData
		// is kept. Otherwise the stored copy replaces it on every call.
		HolidayData savedHoliday = Serializer.fromJson(json, HolidayData.class);
		if ( savedHoliday != null )
			m_Holiday = savedHoliday;


		// Only months missing from the cache cause a network request.
		if (m_Holiday.ContainsData(nYear, nMonth) == false) {
			try
			{
				strYear = String.valueOf(nYear);
				// Pads the month to two digits: 3 becomes "03" and 11 stays "11".
				strMonth = String.valueOf(10 > nMonth ? "0" + nMonth : nMonth);

				String strURL = String.format("%s?ServiceKey=%s&solYear=%s&solMonth=%s", m_strServiceURL, m_strServiceKey, strYear, strMonth);

				URL url = new URL(strURL);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// DOCTYPE 선언을 막아 외부 엔티티를 처리하지 않도록 함 (지원하지 않는 파서는 그대로 진행)
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				// Opens the connection and parses the response on the calling thread.
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();

				NodeList nodeList = doc.getElementsByTagName("item");

				if (nodeList.getLength() > 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element e = (Element) nodeList.item(i);

						// 대체공휴일일 경우 이름 뒤에 인덱스를 붙여서 구분
						String strName = ((Element) e.getElementsByTagName("dateName").item(0)).getChildNodes().item(0).getNodeValue();
						if (strName != null) {
							if ( strName.equalsIgnoreCase("대체공휴일")) {
								// Appends the loop index, e.g. "_2", so that several such holidays
								// in one month keep distinct names.
								strName += "_" + i;
							}
						}
						String strDate = ((Element) e.getElementsByTagName("locdate").item(0)).getChildNodes().item(0).getNodeValue();

						m_Holiday.AddHolidayData(nYear, nMonth, strName, strDate);
					}
				} else {
					// Stores an empty entry when the response has no items, so the month is still
					// saved along with the rest.
					m_Holiday.AddHolidayData(nYear, nMonth, "", "");
				}

				// Writes the whole HolidayData back under the same key that was read above.
				SharedPreferences.Editor prefsEditor = mPrefs.edit();
				Gson gson2 = new Gson();
				String Savejson = gson2.toJson(m_Holiday);
				prefsEditor.putString("CalendarHoliday", Savejson);
				prefsEditor.apply();
			} catch (Exception exception) {
				exception.printStackTrace();
				// Any failure while fetching or parsing returns null rather than an empty list, so
				// callers must handle null.
				return null;
			}
		}

		HolidayData_Month holidayList = m_Holiday.GetData(nYear, nMonth);
		if (holidayList != null) {
			for( HashMap<String, HolidayData_Day> it : holidayList.HolidayListData_Day) {
				for( Map.Entry<String, HolidayData_Day> entry : it.entrySet()) {
					String strName = entry.getValue().getStrName();
					String strStartDate = entry.getValue().getStartDate();
					String strEndDate = entry.getValue().getEndDate();

					CalendarScheduleData objScheduleData = new CalendarScheduleData();
					objScheduleData.setCalForeground(Color.WHITE);
					objScheduleData.setCalBackground(Color.RED);
					objScheduleData.setHoliday(true);
					objScheduleData.setCalTitle(strName);
					objScheduleData.setCalContent(strName);

					objScheduleData.setStartDate(strStartDate);
					objScheduleData.setEndDate(strEndDate);

					datas.add(objScheduleData);

					// Flags every day from start to end inclusive. A holiday starting and ending
					// on the same day flags one day, and a two-day span flags two.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date startDay = format.parse(strStartDate);
						Date endDay = format.parse(strEndDate);

						Calendar startCal = Calendar.getInstance();
						startCal.setTime(startDay);
						Calendar endCal = Calendar.getInstance();
						endCal.setTime(endDay);

						while (!startCal.after(endCal)) {
							// 시작 날짜와 끝 날짜 사이의 모든 날짜를 처리합니다.
							String date = format.format(startCal.getTime());
							objAtom.AddFlagItem(1, date, Color.RED);

							// 다음 날짜로 이동합니다.
							startCal.add(Calendar.DATE, 1);
						}
					} catch (Exception e) {
						// When the dates do not parse as yyyy-MM-dd, only the raw start string is
						// flagged.
						objAtom.AddFlagItem(1, strStartDate, Color.RED);
						e.printStackTrace();
					}
				}
			}
		}
		return datas;
	}

	// 로딩처리
	public void Load() {
		try
		{
			File  objFile = new File( FileName);
			if(objFile.exists() == false)
			{
				return;
			}
		} catch(Exception e) {  
			e.printStackTrace();
		  }
	}

	// 저장처리
	public void Save() {
		// Sorts the in-memory data only; nothing is written to the preferences here.
		try {
			// 정렬
			m_Holiday.SortData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
