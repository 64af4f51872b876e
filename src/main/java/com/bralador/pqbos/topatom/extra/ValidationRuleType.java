package com.bralador.pqbos.topatom.extra;

/**
 * Validation rule of an input value; the model stores it by ordinal.
 */
public enum ValidationRuleType {
	None, Mail, Url, IP, UserID, Password, PhoneNumber, Number, Alphabet, Hangul
}
