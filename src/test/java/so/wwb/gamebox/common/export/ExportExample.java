package so.wwb.gamebox.common.export;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Example: loads export-example.xml and exports the payments once for each type named on the
 * command line (pdf, xls, xlsx, csv).
 */
public class ExportExample {

	public static List<Payment> payments() {
		// "1" and "2" are dictionary codes; the US csv shows them as Success and Failed.
		return Arrays.asList(new Payment("alice", 1234.5, "1"), new Payment("bob", 80d, "2"));
	}

	public static void main(String[] args) {
		// Its beans must exist before the export runs. The context is left open for the life of
		// the JVM.
		new ClassPathXmlApplicationContext("export-example.xml");
		for (String type : args) {
			File file = ExportTool.export(payments(), Locale.US, TimeZone.getDefault(), type, Payment.class.getName(), "payment");
			System.out.println(file);
		}
	}
}
