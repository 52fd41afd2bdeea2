/*
 * Event holder whose three constructors each fill only the fields for one kind of event, told
 * apart by type. It has no setters, and fields a constructor leaves unset keep Java defaults, null
 * or false.
 */
package com.tortetec.LuckyCam;

public class Interaction{

	public static final int TYPE_IS_RUNNING = 1;
	public static final int TYPE_RESULION = 2;
	public static final int TYPE_PHOTO = 3;
	public static final int TYPE_DOWN_PHOTO = 4;
	public static final int TYPE_DOWN_MOVIE = 5;
    public static final int SENSOR_NUM_CHANGED = 4;
    private int type;
	private boolean isRunning;
	private String relotion;
	private String name;
	private String url;

	/**
	 * Used for events carrying a file name and URL; isRunning stays false and relotion stays null.
	 */
	public Interaction(String name, String url, int type){
		this.name = name;
        this.type = type;
        this.url = url;
	}
    public Interaction(int type, boolean is_running){
        this.type = type;
        this.isRunning = is_running;
    }

    public String getName(){
	    return name;
    }

    public String getUrl() {
        return url;
    }

    public Interaction(int type, String relotion){
        this.type = type;
        this.relotion = relotion;
    }

    public int getType(){
        return type;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public String getRelotion() {
        return relotion;
    }
}
