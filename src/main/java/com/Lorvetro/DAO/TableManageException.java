package com.Lorvetro.DAO;

/**
 * 表格管理，列宽同TableManageChart
 */
public class TableManageException extends TableManageChart {
}
