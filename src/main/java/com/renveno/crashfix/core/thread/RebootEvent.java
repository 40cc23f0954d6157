package com.renveno.crashfix.core.thread;

import android.content.Context;

import com.renveno.crashfix.model.Reboot;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks fire in order start, status, end. A task canceled beforehand receives none of them.
 */
public class RebootEvent extends BaseEvent<Reboot> {

    private final Context context;

    public RebootEvent(Context context, Reboot dto) {
        super(dto);
        this.context = context;
    }

    @Override
	public void run() {
		if (isTaskCanceled()) {
			return;
		}

		startCallback(result);
		statusCallback(result);
		List<String> cmds = new ArrayList<String>();

		String cmd = dto.getCmd();

		cmds.add(cmd);

        endCallback(result);
    }

	@Override
	EventStatus getEventType() {
		return EventStatus.REBOOT;
	}

}
