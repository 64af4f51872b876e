/*
 * Validates strings against fixed regular expressions chosen by rule type, and supplies a Korean
 * error message for each type. The constructor fills both tables. Each Check method looks up its
 * pattern, and a type with no entry yields false or an empty message.
 */
package com.bralador.pqbos.topatom.extra;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ValidationRuleHelper {
	//region variable
	private final HashMap<ValidationRuleType, String> m_DicValidationRule = new HashMap<ValidationRuleType, String>();
	private final HashMap<ValidationRuleType, String> m_DicValidationMessage = new HashMap<ValidationRuleType, String>();
	//endregion

	//region Constructor
	public ValidationRuleHelper(){
		InitValidationRule();
		InitValidationMessage();
	}
	//endregion

	//region Function
	public void InitValidationRule() {
		// These are applied with Pattern.matches, which must match the whole value; e.g. the IP
		// octet alternatives accept 0 to 255 and reject "256".
		m_DicValidationRule.put(ValidationRuleType.Mail,
				"^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		m_DicValidationRule.put(ValidationRuleType.Url,
				"http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?");
		m_DicValidationRule.put(ValidationRuleType.IP,
				"^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
		// A whole-string match means lowercase letters followed by exactly one digit: "abc1"
		// passes, while "abc12" and "1abc" fail.
		m_DicValidationRule.put(ValidationRuleType.UserID, "^[a-z]+[0-9]");
		// The lookaheads require a letter, a digit and one of #?!@$%^&*-, with at least 8
		// characters in all: "abcd123!" passes.
		m_DicValidationRule.put(ValidationRuleType.Password,
				"^(?=.*?[a-zA-Z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$");
		// Accepts a hyphenated form with a 4-digit middle such as 010-1234-5678, or the digits
		// unbroken with a 3- or 4-digit middle.
		m_DicValidationRule.put(ValidationRuleType.PhoneNumber,
				"^01[01678]-[0-9]{4}-[0-9]{4}$|^01[01678][0-9]{3,4}[0-9]{4}$");
		// The + makes these single-class patterns reject the empty string.
		m_DicValidationRule.put(ValidationRuleType.Number, "[0-9]+");
		m_DicValidationRule.put(ValidationRuleType.Alphabet, "[a-zA-Z]+");
		m_DicValidationRule.put(ValidationRuleType.Hangul, "[ㄱ-ㅎ가-힣]+");
	}

	public void InitValidationMessage() {
		m_DicValidationMessage.put(ValidationRuleType.Mail, "메일형식이 맞지 않습니다.");
		m_DicValidationMessage.put(ValidationRuleType.Url, "형식에 맞지 않는 URL 주소 입니다.");
		m_DicValidationMessage.put(ValidationRuleType.IP, "형식에 맞지 않는 IP 주소 입니다.");
		m_DicValidationMessage.put(ValidationRuleType.UserID, "영문, 숫자가 각각 1개 이상이어야 합니다.");
		// The doubled backslash leaves a literal backslash and n in the text, not a line break.
		m_DicValidationMessage.put(ValidationRuleType.Password, "영문,숫자,특수문자가 각각 1개 이상이어야 하며,\\n8자리 이상이어야 합니다.");
		m_DicValidationMessage.put(ValidationRuleType.PhoneNumber, "핸드폰 번호 형식에 맞지 않습니다.");
		m_DicValidationMessage.put(ValidationRuleType.Number, "숫자로만 입력해야 합니다.");
		m_DicValidationMessage.put(ValidationRuleType.Alphabet, "알파벳으로만 입력해야 합니다.");
		m_DicValidationMessage.put(ValidationRuleType.Hangul, "한글로만 입력해야 합니다.");
	}

	/**
	 * A type with no pattern gives false rather than an exception.
	 */
	public boolean CheckValidationRule(ValidationRuleType rule, String strValue){
		if(m_DicValidationRule.containsKey(rule)){
			return CheckValidationRule( m_DicValidationRule.get(rule), strValue);
		}
		else{
			return false;
		}
	}

	public String GetValidationMessage(ValidationRuleType rule){
		if(m_DicValidationMessage.containsKey(rule)){
			return m_DicValidationMessage.get(rule);
		}
		else{
			return "";
		}
	}

	/**
	 * Any exception while matching is printed and returned as false, the same result as a
	 * mismatch.
	 */
	private boolean CheckValidationRule(String strPattern, String strValue) {
		boolean result = false;
		try {
			result = Pattern.matches(strPattern, strValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each Check wrapper passes one fixed rule type to CheckValidationRule.
	 */
	public boolean CheckMailAddress(String strValue) {
		return CheckValidationRule(ValidationRuleType.Mail, strValue);
	}

	public boolean CheckURLAddress(String strValue) {
		return CheckValidationRule(ValidationRuleType.Url, strValue);
	}

	public boolean CheckIPAddress(String strValue) {
		return CheckValidationRule(ValidationRuleType.IP, strValue);
	}

	public boolean CheckUserID(String strValue) {
		return CheckValidationRule(ValidationRuleType.UserID, strValue);
	}

	public boolean CheckPassword(String strValue) {
		return CheckValidationRule(ValidationRuleType.Password, strValue);
	}

	public boolean CheckPhoneNumber(String strValue) {
		return CheckValidationRule(ValidationRuleType.PhoneNumber, strValue);
	}

	public boolean CheckNumber(String strValue) {
		return CheckValidationRule(ValidationRuleType.Number, strValue);
	}

	public boolean CheckAlphabet(String strValue) {
		return CheckValidationRule(ValidationRuleType.Alphabet, strValue);
	}

	public boolean CheckHangul(String strValue) {
		return CheckValidationRule(ValidationRuleType.Hangul, strValue);
	}
	//endregion
}
