/*
 * Single shared audio holder with five streamed music channels and short sounds keyed by file
 * name, all read from internal files under data/. Playing is gated by the started flag: start sets
 * it and plays channel 0, pauseAll clears it, so play calls do nothing until start runs again.
 */
package cn.zaldelor.animation;

import lib.collection.JEMap;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ConfigNode;

public final class SoundManager {
	
	private static final SoundManager instance = new SoundManager();			
	private JEMap<String, com.badlogic.gdx.audio.Sound> soundsByName;
	private com.badlogic.gdx.audio.Music channels[];
	private boolean started;
	
	private SoundManager(){
		soundsByName = new JEMap<String, com.badlogic.gdx.audio.Sound>();
		channels = new com.badlogic.gdx.audio.Music[5];		
	}
		
	public final static SoundManager getInstance(){
		return instance;
	}
	
	public final void playChannel(final int id) {
		if (started && id < channels.length) {
			if (channels[id] != null) {
				channels[id].isLooping();
				channels[id].getPosition();
				channels[id].play();
			}
		}
	}

	public final void loadChannel(final int channelid, final String filepath) {
		// Ids at or above 5 are ignored; an existing channel is disposed before being replaced.
		if( channelid < channels.length ){
			if( channels[channelid] != null )
				channels[channelid].dispose();
			channels[channelid] = com.badlogic.gdx.Gdx.audio.newMusic(com.badlogic.gdx.Gdx.files.internal("data/" + filepath));
		}
	}

	public final void loadSounds(ConfigNode node) {
		if ( node != null && node.size() > 0) {
			// Entries are read with indices 1 through size; a file that fails to load is skipped
			// and the rest still load.
			for (int i = 1; i <= node.size(); i++) {
				try {
					String filename = ConfigValues.asString(node.get(i));
					com.badlogic.gdx.audio.Sound sound = com.badlogic.gdx.Gdx.audio.newSound(com.badlogic.gdx.Gdx.files.internal("data/" + filename));		
					// The key is the name as listed, without the data/ prefix, which is the name
					// playSound expects.
					soundsByName.put(filename, sound);
				} catch (Exception e) {
				}
			}
		}
	}

	public final void playSound(final String name){
		if (started && soundsByName != null) {
			com.badlogic.gdx.audio.Sound sound = soundsByName.get(name);
			if( sound != null )
				sound.play();
		}			
	}
	
	public final boolean isStarted(){
		return started;
	}
	
	public final void start() {
		started = true;
		if (channels[0] != null) {
			if (!channels[0].isPlaying()) {
				channels[0].isLooping();
				channels[0].getPosition();
				channels[0].play();
			}
		}
	}

	public final void stopMusic() {
		if (1 < channels.length) {
			if (channels[1] != null) {
				channels[1].pause();
			}
		}
	}
	
	public final void disposeAll() {
		// Runs only while started, so after pauseAll it returns without releasing anything.
		if (started) {
			started = false;
			for (com.badlogic.gdx.audio.Music channel : channels) {
				if (channel != null) {
					channel.stop();
					channel.dispose();
				}
			}
			for( com.badlogic.gdx.audio.Sound sound : soundsByName.values() ){
				sound.dispose();
			}
		}
	}

	public final void pauseAll() {
		if (started) {
			// Clearing started makes playSound and playChannel do nothing until start is called.
			started = false;
			for (com.badlogic.gdx.audio.Music channel : channels) {
				if (channel != null) {
					channel.pause();
				}
			}
		}
	}

}
