/*
 * Exports a list of beans to a temporary pdf, xls, xlsx or csv file through DynamicJasper and
 * JasperReports, using column, header and title settings read from the Spring bean "exportConf"
 * under a config key. export builds one fixed-width column per configured field, applying
 * per-language patterns, then calls dictsTranslateFormList to replace coded values with
 * language-specific text in the beans themselves before they become the report's data source. The
 * report is written with an exporter chosen by file type, and a failed export deletes the temp
 * file and returns null.
 */
package so.wwb.gamebox.common.export;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.FastReportBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JExcelApiExporterParameter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPdfExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsAbstractExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;

import org.soul.commons.bean.BeanTool;
import org.soul.commons.collections.MapTool;
import org.soul.commons.lang.ClassTool;
import org.soul.commons.lang.reflect.MethodTool;
import org.soul.commons.lang.string.StringTool;
import org.soul.commons.log.Log;
import org.soul.commons.log.LogFactory;
import org.soul.commons.spring.utils.SpringTool;

import so.wwb.gamebox.common.export.core.conf.ExportConf;
import so.wwb.gamebox.common.export.core.conf.ExportItemConf;
import so.wwb.gamebox.common.export.core.conf.ExportItemFieldConf;

public class ExportTool {

	private static final Log LOG = LogFactory.getLog(ExportTool.class);

	public static final String PREFIX_TEMP_FILE = "export_";
	public static final String SEPARATOR = ",";
	/**
	 * 导出文件
	 *
	 * @param exportList     导出数据列表
	 * @param locale         导出语言
	 * @param timeZone       时区
	 * @param exportFileType 导出文件类型（pdf,xls,xlsx,csv）
	 * @param poClassName    PO类全限定名
	 * @param configKey      配置key
	 */
	public static File export(List exportList, Locale locale, TimeZone timeZone, String exportFileType, String poClassName, String configKey) {

		File file = null;

		// A missing configKey yields a null ExportItemConf, so the next getters fail with a
		// NullPointerException that is not among the caught types.
		ExportConf exportConf = (ExportConf) SpringTool.getBean("exportConf");

		Map<String, ExportItemConf> exportItemConfs = exportConf.getExportItemConfs();

		// Locale.toString gives keys such as "zh_CN", which must match the language keys in the
		// title, header, pattern and dictionary maps.
		String language = locale.toString();
		ExportItemConf exportItemConf = exportItemConfs.get(configKey);
		Map<String, String> tableHeadsMap = exportItemConf.getTableHeadsMap();
		Map<String, String> titleMap = exportItemConf.getTitleMap();
		Map<String, ExportItemFieldConf> exportItemFieldConfMap = exportItemConf.getExportItemFieldConfMap();

		//标题
		String title = titleMap.get(language);
		//表头
		String tableHeads = tableHeadsMap.get(language);

		FastReportBuilder drb = new FastReportBuilder();

		String fields = exportItemConf.getFields();
		// Field and header lists are split on the same separator and paired by index, so the
		// header list needs at least as many entries as fields.
		String[] fieldArr = fields.split(SEPARATOR);
		String[] tableHeadArr = tableHeads.split(SEPARATOR);
		//添加列
		for(int i = 0; i < fieldArr.length; i++){
			// Each field entry is "name" or "name=width"; for example "amount=200,remark" gives
			// widths 200 and the default 130.
			String[] split = fieldArr[i].split("=");
			String fieldName = split[0];
			Integer fieldWidth = 130;
			if(split.length >= 2){
				fieldWidth = Integer.parseInt(split[1]);
			}
			String tableHead = tableHeadArr[i];
			ColumnBuilder columnBuilder = ColumnBuilder.getNew();
			columnBuilder.setTitle(tableHead);
			// The column's value class is the getter's return type on the PO class, so every
			// configured field needs a read method there.
			Method readMethod = MethodTool.getReadMethod(ClassTool.getClass(poClassName), fieldName);
			columnBuilder.setColumnProperty(fieldName, readMethod.getReturnType().getName());
			if(MapTool.isNotEmpty(exportItemFieldConfMap)){
				Iterator<String> iter = exportItemFieldConfMap.keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					// Pattern keys may name several fields separated by commas; a field matching
					// more than one key keeps the pattern of the last key iterated.
					String[] keys = key.split(SEPARATOR);
					for(int x = 0; x < keys.length; x++){
						if(fieldName.equals(keys[x])){
							ExportItemFieldConf exportItemFieldConf = exportItemFieldConfMap.get(key);
							Map<String,String> patternMap = exportItemFieldConf.getPatternMap();
							if(MapTool.isNotEmpty(patternMap)){
								if(patternMap.containsKey(language))
									columnBuilder.setPattern(patternMap.get(language));
							}
						}
					}
				}
			}
			columnBuilder.setWidth(fieldWidth);
			// Fixed width keeps the configured width instead of letting full-page width stretch
			// the column.
			columnBuilder.setFixedWidth(true);
			drb.addColumn(columnBuilder.build());
		}

		try {

			//data source 转换
			dictsTranslateFormList(exportList, exportItemFieldConfMap,  language);

			JRDataSource ds = new JRBeanCollectionDataSource(exportList);

			drb.setUseFullPageWidth(true);
			drb.setReportLocale(locale);
			// Ignoring pagination writes all rows as one continuous page, which suits spreadsheet
			// and csv output.
			drb.setIgnorePagination(true);

			Map parameters = new HashMap();
			parameters.put(JRParameter.REPORT_TIME_ZONE, timeZone);

			JasperPrint jp = DynamicJasperHelper.generateJasperPrint(drb.build(), new ClassicLayoutManager(), ds, parameters);

			JRExporter exporter = null;


			// export to file
			switch(exportFileType){
				case "pdf":
					exporter = new JRPdfExporter();
					break;
				case "xls":
					exporter = new JRXlsExporter();
					exporter.setParameter(JRXlsAbstractExporterParameter.IS_DETECT_CELL_TYPE,Boolean.TRUE);
					break;
				case "xlsx":
					exporter = new JRXlsxExporter();
					exporter.setParameter(JRXlsAbstractExporterParameter.IS_DETECT_CELL_TYPE,Boolean.TRUE);
					break;
				case "csv":
					exporter = new JRCsvExporter();
					break;
				// Unknown types fall back to the xls exporter, but the temp file still gets the
				// requested type as its extension.
				default:
					exporter = new JRXlsExporter();
					break;
			}
			// The file lands in the system temp directory with the "export_" prefix; deleting it
			// after use is up to the caller.
			file = File.createTempFile(PREFIX_TEMP_FILE, "." + exportFileType);

			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jp);
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, fileOutputStream);
				exporter.setParameter(JExcelApiExporterParameter.IS_FONT_SIZE_FIX_ENABLED,true);
				exporter.exportReport();
			}
		} catch (IllegalAccessException | JRException | IOException | NoSuchFieldException e) {
			LOG.error(e);
			// A failed export returns no file, so the partial temp file is removed.
			if (file != null) {
				file.delete();
				file = null;
			}
		}

		// Null if the export failed.
		return file;
	}
	/**
	 * 字典翻译
	 * @param list 数据集合
	 * @param exportItemFieldConfMap 字典配置信息
	 */
	public static void dictsTranslateFormList(List list, Map<String, ExportItemFieldConf> exportItemFieldConfMap, String language) throws IllegalAccessException, NoSuchFieldException {
		// Rewrites each configured property of every bean: a non-blank value found as a key in the
		// field's dictionary is replaced by that entry's text for the language. For example,
		// status 1 with a dictionary entry "1" mapping "zh_CN" to a label becomes that label;
		// values without an entry are written back unchanged as strings.
		if (MapTool.isEmpty(exportItemFieldConfMap)) {
			LOG.debug("没有配置字典翻译信息。");
			return;
		}
		for (Map.Entry<String, ExportItemFieldConf> entry : exportItemFieldConfMap.entrySet()) {
			// The whole map key is used as one property name here, unlike the comma-split matching
			// used for column patterns.
			String fieldName = entry.getKey();
			ExportItemFieldConf itemFieldConf = entry.getValue();
			Map<String, Map<String,String>> dictsMap = itemFieldConf.getDictsMap();
			if(MapTool.isNotEmpty(dictsMap)){
				for (Object object : list) {
					Object propertyValue = BeanTool.getProperty(object, fieldName);
					if(propertyValue == null || StringTool.isBlank(propertyValue.toString())){
						continue;
					}
					String value = propertyValue.toString();
					Map<String, String> map = dictsMap.get(String.valueOf(propertyValue));
					if(MapTool.isNotEmpty(map)){
						// A dictionary entry that lacks this language sets the property to null.
						value = map.get(language);
					}
					// The setter always receives a String, so the property must accept a String
					// value.
					MethodTool.invokeSetter(object,fieldName,value);
				}
			}
		}
	}
}
