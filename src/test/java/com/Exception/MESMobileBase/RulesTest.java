package com.Exception.MESMobileBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Lorvetro.DAO.TableAdapter;
import com.Lorvetro.DAO.TableManage4;
import com.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules under the jobs: the service's JSON text and the tables built from it. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void jsonRepliesBecomeMapsWithNestedArraysAsText() {
		Map<String, String> reply = JsonUtil.json2Map("{\"Flag\":\"true\",\"Count\":0,\"ValueList\":[]}");
		assertEquals("true", reply.get("Flag"));
		assertEquals("0", reply.get("Count"));
		assertEquals("[]", reply.get("ValueList"));
		List<Map<String, String>> rows = JsonUtil.json2ListMap("[{\"ID\":\"E1\"},{\"ID\":\"E2\",\"n\":3}]");
		assertEquals("E2", rows.get(1).get("ID"));
		assertEquals("3", rows.get(1).get("n"));
		// an empty or broken reply parses to nothing, since callers read it before checking its length
		assertTrue(JsonUtil.json2Map("").isEmpty());
		assertTrue(JsonUtil.json2Map("<html>").isEmpty());
		assertTrue(JsonUtil.json2ListMap("").isEmpty());
	}

	@Test
	public void tablesHaveAHeaderAndPadShortRows() {
		TableManage4 table = new TableManage4();
		String title = "订单号;型号;长度;来源车间;数量;工序名称;产品编号;订单编号;工序;批次号;";
		List<TableAdapter.TableRow> rows = table.TableGet(480, 35, title, ";",
				table.GetList("T1,Φ50,120;T2", ";"), ",");
		assertEquals(3, rows.size());
		assertEquals(10, rows.get(0).getSize());
		assertEquals("批次号", rows.get(0).getCellValue(9).value);
		assertEquals("Φ50", rows.get(1).getCellValue(1).value);
		assertEquals("", rows.get(2).getCellValue(1).value);
		// one blank row means no data: the header alone
		assertEquals(1, table.TableGet(480, 35, title, ";", new ArrayList<String>(Arrays.asList("")), ",").size());
	}
}
