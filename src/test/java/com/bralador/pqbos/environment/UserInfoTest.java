/*
 * Checks UserInfo's department string: entries split on commas and fields on $, parsed into
 * DeptInfo objects, and joined back into the same text.
 */
package com.bralador.pqbos.environment;

import static org.junit.Assert.assertEquals;

import com.bralador.pqcore.define.DeptInfo;

import org.junit.Test;

import java.util.ArrayList;

public class UserInfoTest {

	@Test
	public void departmentsAreParsedAndJoinedBack() {
		// Fields map in order to code, name, database name, module key and database kind.
		UserInfo.setDepInfo("D1$Sales$DB1$M1$0,D2$Ops$DB2$M2$3");

		ArrayList<DeptInfo> alDepts = UserInfo.getDepInfoArray();
		assertEquals(2, alDepts.size());
		DeptInfo objDept = alDepts.get(1);
		assertEquals("D2|Ops|DB2|M2|3", objDept.getDeptCode() + "|" + objDept.getDepName() + "|" + objDept.getDBName()
				+ "|" + objDept.getModuleKey() + "|" + objDept.getDBKind());
		assertEquals("D1$Sales$DB1$M1$0,D2$Ops$DB2$M2$3", UserInfo.getDepInfo());
	}

	@Test
	public void shortEntriesAreSkippedAndAnUnparsedStringIsKept() {
		UserInfo.setDepInfo("D1$Sales$DB1$M1$0,D9$Lost$DB9");
		// The three-field entry is dropped and the joined string no longer contains it. When no
		// entry parses at all, getDepInfo keeps the original text.
		assertEquals(1, UserInfo.getDepInfoArray().size());
		assertEquals("D1$Sales$DB1$M1$0", UserInfo.getDepInfo());

		UserInfo.setDepInfo("D9");
		assertEquals(0, UserInfo.getDepInfoArray().size());
		assertEquals("D9", UserInfo.getDepInfo());
	}
}
