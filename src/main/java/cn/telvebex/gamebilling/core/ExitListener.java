package cn.telvebex.gamebilling.core;

/**
 * Receives the confirm or dismiss choice from the exit screen.
 */
public interface ExitListener {
	
	public void onConfirm();
	
	public void onDismiss();
	
}
