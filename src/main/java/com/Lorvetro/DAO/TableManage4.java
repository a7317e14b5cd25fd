package com.Lorvetro.DAO;

/**
 * 表格管理，列宽同TableManageChart
 */
public class TableManage4 extends TableManageChart {
}
