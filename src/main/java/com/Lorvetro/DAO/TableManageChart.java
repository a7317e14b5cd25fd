/*
 * Turns one delimited title string and a list of delimited row strings into TableRow objects for
 * TableAdapter. The title is split on divide, each data string on divide2, and every data cell
 * copies its column's header width so the columns line up. The header is always element 0 of the
 * result. GetList produces the row list from one raw string.
 */
package com.Lorvetro.DAO;

import com.Lorvetro.DAO.TableAdapter.TableCell;
import com.Lorvetro.DAO.TableAdapter.TableRow;

import java.util.ArrayList;
import java.util.List;

public class TableManageChart {
	/*
	 * 表格生成模式下，屏幕宽度，单元格高度
	 * 表格头
	 * 表格行
	 * 列分割符
	 */
	public  ArrayList<TableRow>TableGet(int tWidth,int mHeight,String tableTitle,String divide,List<String> data,String divide2){
		
		
		//表格数据生成
		ArrayList<TableRow> listTr = new ArrayList<TableRow>();
		
		
 		//根据排列数和基本单元格宽度加上滚动条宽度确定cell的宽度
		String[] tableHead=tableTitle.split(divide);
		int cellWidth;
		if (tableHead.length>3){
			cellWidth = (tWidth+(tableHead.length-3)*150) / tableHead.length;
		}else{
			cellWidth = (tWidth) / tableHead.length;
		}
		
		
		//表格头
		TableCell[] listTd = new TableCell[tableHead.length];
		for (int i = 0; i < listTd.length; i++) {
 			// Every column starts at width 150 and height mHeight + 14; the first three are then
 			// set to 300, so the title needs at least three fields or an
 			// ArrayIndexOutOfBoundsException is thrown.
 			listTd[i] = new TableCell(tableHead[i], 150, mHeight - 1 + 15, 0);

		}
		listTd[0] = new TableCell(tableHead[0], 150*2, mHeight-1 + 15, 0);
		listTd[1] = new TableCell(tableHead[1], 150*2, mHeight-1 + 15, 0);
		listTd[2] = new TableCell(tableHead[2], 150*2, mHeight-1 + 15, 0);
		listTr.add(new TableRow(listTd));
		// Rows are built unless the list is empty or its single entry is blank after trim; with
		// two or more entries, blank ones still become rows.
		if(data.size()>1||data.size()==1&&!data.get(0).trim().equals("")){
			//表格行，列宽取表格头的宽度
			for (int i=0;i<data.size();i++){
				TableCell[] rowTd = new TableCell[tableHead.length];
				// divide and divide2 are regular expressions, so characters such as | or . must be
				// escaped.
				String[] temp = data.get(i).split(divide2);
				for (int t=0;t<rowTd.length;t++){
					// Missing trailing fields become empty cells and extra fields are dropped:
					// with three columns, "a,b" gives a, b and "".
					if (temp.length>=t+1){
						rowTd[t] = new TableCell(temp[t],listTd[t].width,54,0);
					}else{
						rowTd[t] = new TableCell("",listTd[t].width,54,0);
					}
				}
				listTr.add(new TableRow(rowTd));
			}
		}
		return listTr;
	}
	/*
	parserawcodes形成的数据，用来传入
	*/
	public List<String> GetList(String rawcodes,String divide){
		// String.split drops trailing empty strings, so "a;b;;" gives [a, b]; an empty rawcodes
		// gives [""], which TableGet turns into no data rows.
		List<String> data = new ArrayList<String>();
		String[] listdata=rawcodes.split(divide);
		for(int i=0;i<listdata.length;i++){
			data.add(listdata[i]);
		}
		return data;
	}
}
