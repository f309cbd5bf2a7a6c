import java.util.logging.Level;

import javax.swing.JFrame;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.Holder;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharObjectEditor;
import za.co.tellalix.tools.LharXmlSerializer;

/**
 * The library used as a caller uses it: log to the console, edit a small object in the reflective
 * object editor, and save it as XML (settings.xml, or the file named by the first argument).
 */
public class EditSettings
{
	public enum Mode
	{
		AUTO, MANUAL
	}

	@XmlRootElement
	public static class PumpSettings
	{
		public String name = "Pump 1";
		public int speed = 1200;
		public boolean enabled = true;
		public Mode mode = Mode.AUTO;

		@Override
		public String toString()
		{
			return "Pump settings";
		}
	}

	private static LharLogger logger = new LharLogger(EditSettings.class);

	public static void main(String[] args)
	{
		LharLogger.setup(Level.INFO, "logs", null, false);
		String file = args.length > 0 ? args[0] : "settings.xml";
		PumpSettings settings = new PumpSettings();
		JFrame owner = new JFrame("Edit settings");
		if (LharObjectEditor.configureObject(owner, new Holder<Object>(settings), false))
		{
			logger.writeInfo("Saved " + file + ": " + LharXmlSerializer.save(file, settings));
		}
		else
		{
			logger.writeInfo("Cancelled, nothing saved");
		}
		owner.dispose();
	}
}
