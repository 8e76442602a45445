package condition.core.com.models;

import android.os.Handler;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.FactoryDefaultsCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

/**
 * Reader model of the scan screens: configures the reader's inventory and reports every tag read
 * with the reader's trigger to the handler as a MESSAGE_NOTIFICATION holding the bare EPC.
 */
public class InventoryModel {
    public static final int MESSAGE_NOTIFICATION = 2;

    private AsciiCommander commander;
    private Handler handler;
    // Executing it only stores the parameters in the reader (take no action)
    private final InventoryCommand command = new InventoryCommand();
    // Sees the inventories the reader starts when its trigger is pulled
    private final InventoryCommand responder = new InventoryCommand();

    public InventoryModel() {
        command.setSynchronousCommandResponder(command);
        command.setTakeNoAction(TriState.YES);
        responder.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
            @Override
            public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
                sendMessage(transponder.getEpc());
            }
        });
    }

    public void setCommander(AsciiCommander commander) {
        this.commander = commander;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public InventoryCommand getCommand() {
        return command;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            commander.addResponder(responder);
        } else {
            commander.removeResponder(responder);
        }
    }

    public void updateConfiguration() {
        execute(command);
    }

    public void resetDevice() {
        execute(FactoryDefaultsCommand.synchronousCommand());
    }

    // Failures (e.g. no reader connected) are reported as "ER:" messages instead of thrown
    private void execute(IAsciiCommand command) {
        try {
            commander.executeCommand(command);
        } catch (Exception e) {
            sendMessage("ER:" + e.getMessage());
        }
    }

    private void sendMessage(String text) {
        handler.obtainMessage(MESSAGE_NOTIFICATION, text).sendToTarget();
    }
}
