package com.zalvavex.scooter.task;

import java.util.TimerTask;

public class CommandTimerTask extends TimerTask {
	@Override
	public void run() {
	}
}
