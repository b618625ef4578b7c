/*
 * Shows a tab-separated UTF-16 file, whose path comes in the 'path' intent extra, as a styled HTML
 * table in a WebView. onCreate sets the title bar to the file name and builds the table through
 * buildHtmlTable and readTableHtml. When that returns null, it uses a read-failure string instead.
 * It then appends an HTML-escaped caption with the path. The title bar's save button only closes
 * the screen with RESULT_OK, and back closes it without setting a result.
 */
package cn.ixbenix.instrument.hart;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 用于预览表格文件
 *
 */
public class PreviewActivity extends Activity implements EditTitleBar.TitleBarListener {
	String filePath = null;
	
	@Override
	public void onSaveClick() {
		this.setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(cn.ixbenix.instrument.hart.AnimRes.backEnterAnim, cn.ixbenix.instrument.hart.AnimRes.backExitAnim);
	}
	
	/**
	 * Reads a UTF-16 tab-separated file into an HTML table. Lines with fewer than two fields are
	 * skipped, the first kept line becomes the header, and every field becomes a cell: "A\tB\tC"
	 * gives cells 'A', 'B' and 'C' (split drops the header's trailing tab). Returns null on any error.
	 */
	public static String readTableHtml(String fname) {
		StringBuffer strbuffer = new StringBuffer();
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(fname),"UTF-16");
			BufferedReader br = new BufferedReader(isr);
			String inputline;
			boolean firstLine = true;
			strbuffer.append("<table class=\"myTable\">");
			while ((inputline = br.readLine()) != null) {
				String[] cells = inputline.split("\t");
				// Blank lines and lines without a tab yield at most one cell and are dropped, so
				// they neither become the header nor add a row.
				if (cells.length <= 1)
					continue;
				if(firstLine){
					firstLine = false;
					//add id row
					strbuffer.append("<tr>");
					for(int i=0;i<cells.length;i++){
						// Each cell is HTML-escaped and then wrapped in single quotes, so a field
						// x <y appears as 'x &lt;y'.
						strbuffer.append("<th>'" + TextUtils.htmlEncode(cells[i]) + "'</th>");
					}
					strbuffer.append("</tr>");
					continue;
				}
				
				strbuffer.append("<tr>");
				for (int i = 0; i < cells.length; i++) {
					strbuffer.append("<td>'" + TextUtils.htmlEncode(cells[i]) + "'</td>");
				}
				strbuffer.append("</tr>");
			}
			strbuffer.append("</table>");
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return strbuffer.toString();
	}
	
	WebView webView;
	public String buildHtmlTable(){
	    File file = new File(filePath);
	    // The absolute path of filePath is what readTableHtml opens, so a relative 'path' extra
	    // resolves against the process's working directory.
	    return readTableHtml(file.getAbsolutePath());
	}
	
	/**
	 * 当返回时，方法处理
	 */
	@Override
	public void onBackClick() 
	{
		finish();
		overridePendingTransition(cn.ixbenix.instrument.hart.AnimRes.backEnterAnim, cn.ixbenix.instrument.hart.AnimRes.backExitAnim);
	}
    
	EditTitleBar titleBar;
	/**
	 * 界面初始化的时候，自动调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityPreview);
		
		webView = (WebView)findViewById(ViewIds.webView);
		
		titleBar = (EditTitleBar) findViewById(ViewIds.titleBar);
		titleBar.setSaveButtonTitle(cn.ixbenix.instrument.hart.StringIds.previewSaveTitle);
		titleBar.setListener(this);
		
		filePath = getIntent().getExtras().getString("path");		
		File file = new File(filePath);
        titleBar.setTitle(file.getName());
		
        String htmlTable = buildHtmlTable();
        // A null result means reading failed; the fallback text is placed where the table would
        // go.
        if (htmlTable == null) {
            htmlTable = getString(cn.ixbenix.instrument.hart.StringIds.fileReadFailed);
        }
        String titleStr = this.getString(cn.ixbenix.instrument.hart.StringIds.filePathCaption);
        // The caption text is escaped, like the cells, before going into the markup; titleStr
        // comes from string resources and is not escaped.
        String html = "<html><head><title>Hart Device List</title><meta charset=\"UTF-16\"><style type=\"text/css\">"
        +".myTable { background-color:#eee;border-collapse:collapse; }"
        +".myTable th { background-color:#000;color:white;width:50%; }"
        +".myTable td, .myTable th { padding:5px;border:1px solid #000; }</style></head><body>"
        +"<br><br>"
        +htmlTable+"<br><br>"
        +"<caption>"+titleStr+TextUtils.htmlEncode(filePath)
        +"</caption>"
        +"</body></html>";
		
		// The HTML is passed as a string with UTF-16 named as its encoding, matching the meta tag.
		// A null base URL means no relative links resolve.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-16", null);
	}
}
