/*
 * Holds wind, unit, switch and weather settings as plain fields with getters and setters.
 * readBallistic fills them from the JSON string given to the one-argument constructor, using
 * Parser to look up each key. Fields keep their defaults until a setter or readBallistic changes
 * them, and nothing else in the class reads them.
 */
package com.braravia.ab.ballistic;

import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.Parser;

/**
 * Reads and saves Ballistic data. Handles status of the switches
 * 
 * @see BallisticUtils
 *
 */
public class Ballistic {

	/**
	 * These zero defaults stay in place for any numeric key that readBallistic finds empty.
	 */
	private int humidity = 0;
	private double pressure = 0.0;
	private double temperature = 0.0;

	private double altitude = 0.0;
	private double escapeVelocity = 0.0;
	private double targetDistance = 0.0;
	private double windVelocity = 0.0;
	private int windDegree = 0;
	private double balCoef = 0.0;
	/**
	 * The default is true, but readBallistic overwrites it on every call, so it only lasts until
	 * the first read.
	 */
	private boolean metricUnits = true;
	private ItemStates.OnOffState balSwitch = ItemStates.OnOffState.ON;

	/**
	 * This is the source that readBallistic parses. The no-argument constructor leaves it unset.
	 */
	private String jsonString;

	public Ballistic() {
	}

	public Ballistic(String jsonString) {
		this.jsonString = jsonString;
	}

	public double getEscapeVelocity() {
		return escapeVelocity;
	}

	public double getTargetDistance() {
		return targetDistance;
	}

	public double getWindVelocity() {
		return windVelocity;
	}

	public int getWindDegree() {
		return windDegree;
	}

	public double getBalCoef() {
		return balCoef;
	}

	public boolean getMetricUnits() {
		return metricUnits;
	}

	public ItemStates.OnOffState getSwitch() {
		return balSwitch;
	}

	public int getHumidity() {
		return humidity;
	}

	public double getPressure() {
		return pressure;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getTemperature() {
		return temperature;
	}

	public void setEscapeVelocity(double escapeVelocity) {
		this.escapeVelocity = escapeVelocity;
	}

	public void setTargetDistance(double targetDistance) {
		this.targetDistance = targetDistance;
	}

	public void setWindVelocity(double windVelocity) {
		this.windVelocity = windVelocity;
	}

	public void setWindDegree(int windDegree) {
		this.windDegree = windDegree;
	}

	public void setBalCoef(double balCoef) {
		this.balCoef = balCoef;
	}

	public void setMetricUnits(boolean metricUnits) {
		this.metricUnits = metricUnits;
	}

	public void setSwitch(
			ItemStates.OnOffState balSwitch) {
		this.balSwitch = balSwitch;
	}

	/**
	 * @param altitude
	 *            the altitude to set
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * @param pressure
	 *            the pressure to set
	 */
	public void setPressure(double pressure) {
		this.pressure = pressure;
	}

	/**
	 * @param humidity
	 *            the humidity to set
	 */
	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	/**
	 * @param temperature
	 *            the temperature to set
	 */
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public void readBallistic() {
		Parser parser = new Parser(jsonString); //parser for JSON string

		try {
			// Each numeric key is read twice, once to test for an empty value and once to parse
			// it. An empty key leaves the field's previous value untouched.
			if (!parser.readSettings("wind_vel").isEmpty())
				setWindVelocity(Double.valueOf(parser.readSettings("wind_vel")));

			if (!parser.readSettings("wind_dir").isEmpty())
				setWindDegree(Integer.valueOf(parser.readSettings("wind_dir")));

			// Any value other than exactly "metric", including an empty one, switches to
			// non-metric units.
			if (parser.readSettings("setup_units").equals("metric"))
				setMetricUnits(true);
			else
				setMetricUnits(false);

			// Only the exact text "off" turns the switch OFF; every other value, even "OFF", gives
			// ON.
			if (parser.readSettings("blsc").equals("off"))
				setSwitch(ItemStates.OnOffState.OFF);
			else
				setSwitch(ItemStates.OnOffState.ON);

			if (!parser.readSettings("humidity").isEmpty())
				setHumidity(Integer.valueOf(parser.readSettings("humidity")));

			if (!parser.readSettings("pressure").isEmpty())
				setPressure(Double.valueOf(parser.readSettings("pressure")));

			if (!parser.readSettings("altitude").isEmpty())
				setAltitude(Double.valueOf(parser.readSettings("altitude")));

			if (!parser.readSettings("temperature").isEmpty())
				setTemperature(Double.valueOf(parser.readSettings("temperature")));
		} catch (NumberFormatException e) {
			// A malformed number ends the whole try block. For example, a bad "wind_dir" keeps the
			// new wind velocity, but units, switch, humidity, pressure, altitude and temperature
			// are skipped.
			e.printStackTrace();
		}
	}

}
