/*
 * Sample TaskAgentModel that reuses the block and script tables of its CellModelSample base and
 * simulates a run. Each constructor starts a background thread that fires script state events. The
 * control methods mostly just print to standard output, doExit also fires a TaskAgentDisposeEvent,
 * and status queries return fixed values. The first state event comes about two seconds after
 * construction, because the thread sleeps twice before walking the scripts.
 */
package voss.configurator.ui.sample;

import java.rmi.RemoteException;

import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.MonitorDialogService;
import voss.configurator.ui.model.TaskAgentDisposeEvent;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskAgentSyslogModel;
import voss.configurator.ui.model.TaskAgentTelnetResponseModel;
import voss.configurator.ui.model.cell.Block;
import voss.configurator.ui.model.cell.CellStateConstants;
import voss.configurator.ui.model.cell.Script;
import voss.configurator.ui.model.cell.ScriptIndex;
import voss.configurator.ui.model.cell.ScriptStateUpdatedEvent;
import voss.configurator.ui.view.cell.CellModelSample;

public class TaskAgentModelSample extends CellModelSample implements TaskAgentModel {

    /**
     * The base is filled before the thread starts, so the walk sees complete block and script
     * counts.
     */
    public TaskAgentModelSample(int blockSize, int scriptSize) {
        super(blockSize, scriptSize);
        new MyThread().start();
    }

    public TaskAgentModelSample(Block[] aBlockSequence, Script[][] aScriptSequence) {
        super(aBlockSequence, aScriptSequence);
        new MyThread().start();
    }

    @Override
    public boolean doStep() throws RemoteException {
        System.out.println("do step");
        return true;
    }

	@Override
	public void doSuspend() throws RemoteException {
        System.out.println("do suspend");
	}

    /**
     * The dispose event is fired between the two printed markers, so the trace shows whether
     * firing returned.
     */
    @Override
    public void doExit() throws RemoteException {
        System.out.println("do exit:0");
        fireEvent(new TaskAgentDisposeEvent());
        System.out.println("do exit:1");
    }

    public TaskAgentSyslogModel getSyslog() {
		return null;
	}

	public TaskAgentTelnetResponseModel getTelnetResponseModel() {
		return null;
	}

	/**
	 * Both identifiers are constants, independent of the blocks and scripts held.
	 */
	@Override
	public String getTaskID() throws RemoteException {
		return "1";
	}

	@Override
	public String getTaskTitle() {
		return "TaskTitle";
	}

	/**
	 * Walks every script in block order, firing PROCESSING_CELL_STATE then POST_PROCESS_CELL_STATE
	 * for each with one-second pauses. For 2 blocks of 3 scripts that is 12 events over about 14
	 * seconds.
	 */
	private class MyThread extends Thread {
        @Override
        public void run() {
            sleep();
            sleep();

            // The sizes are re-read at each loop test rather than cached.
            for (int iBlock = 0; iBlock < getSizeOfBlock(); ++iBlock) {
                for (int iScript = 0; iScript < getSizeOfScript(iBlock); ++iScript) {
                    ScriptIndex scriptIndex = new ScriptIndex(iBlock, iScript);
                    fireEvent(new ScriptStateUpdatedEvent(scriptIndex, CellStateConstants.PROCESSING_CELL_STATE));
                    sleep();

                    if (iScript % 3 == 3) {
                        fireEvent(new ScriptStateUpdatedEvent(scriptIndex, CellStateConstants.NG_CELL_STATE));
                        sleep();
                    }

                    fireEvent(new ScriptStateUpdatedEvent(scriptIndex, CellStateConstants.POST_PROCESS_CELL_STATE));
                    sleep();
                }
            }
        }

        /**
         * An interrupt cuts short only the current one-second pause, and the walk carries on.
         */
        private void sleep() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void addMonitorDialogService(MonitorDialogService dialogService)
            throws RemoteException {
    }

    /**
     * Reports the task as active even after doExit.
     */
    @Override
    public boolean isActive() throws RemoteException {
        return true;
    }

    @Override
    public void setDialogService(DialogService dialogService)
            throws RemoteException {
    }

    @Override
    public void removeMonitorDialogService(
            MonitorDialogService monitorDialogService) throws RemoteException {
    }

    @Override
    public boolean doAutoStep() throws RemoteException {
        return false;
    }

    @Override
    public int getStatus() throws RemoteException {
        return 0;
    }

    @Override
    public void start() throws RemoteException {

    }
}
