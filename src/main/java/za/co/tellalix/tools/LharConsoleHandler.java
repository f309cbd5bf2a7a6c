package za.co.tellalix.tools;

import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LharConsoleHandler extends Handler {

  private static LharLogger logger = new LharLogger( LharConsoleHandler.class);

  public LharConsoleHandler() {
    setFormatter(new LharFormatter());
  }

  public void close() throws SecurityException {
    // Does Nothing - Here because it is abstract
  }

  public void flush() {
    // Does Nothing - Here because it is abstract
  }

  public void publish(LogRecord record) {
    try {
      String message = getFormatter().format(record);
      // WARNING and SEVERE go to stderr, lower levels to stdout.
      if (record.getLevel().intValue() >= (Level.WARNING.intValue())) {
        // Encoded with the platform default charset.
        System.err.write(message.getBytes());
      } else {
        System.out.write(message.getBytes());
      }
    } catch (Exception exception) {
      // something has gone wrong writing the log,
      // so report it through the handler's error manager
      reportError(null, exception, ErrorManager.FORMAT_FAILURE);
      logger.writeSevere(exception);
    }
  }

}
