/*
 * Application base that stores itself in a static field in onCreate and then runs appInitialize.
 * appInitialize applies dark mode, opens the volumes database and has the subclass load the
 * volumes shipped with the app through builtinVolumes. getConcreteClass uses the concreteClasses
 * map, which subclasses fill, to swap a generic screen class for the app's own class. Puzzle
 * progress and thumbnails are left to the subclass. orderBuiltinVolumes lets builtinVolumes store
 * a list of volumes with each order taken from its place in the list.
 */
package com.valvodex.generic;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Base application of a puzzle app: opens the volumes database, loads the built-in volumes and
 * maps each generic screen class to the concrete class that the app registers for it.
 */
public abstract class GenericApplication extends Application {

    private static GenericApplication appContext;

    /** Concrete classes by the name of the generic class they stand for. */
    protected final HashMap<String, Class<?>> concreteClasses = new HashMap<String, Class<?>>();

    protected int builtinVolumesCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before appInitialize, so anything it reaches can already call getAppContext or
        // getConcreteClass.
        appContext = this;
        appInitialize();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The class registered for genericClass, or genericClass itself when none is.
     */
    public static Class<?> getConcreteClass(Class<?> genericClass) {
        // Works only after onCreate has run, because appContext is null before that. The lookup
        // key is the generic class's fully qualified name.
        Class<?> concreteClass = appContext.concreteClasses.get(genericClass.getName());
        return concreteClass == null ? genericClass : concreteClass;
    }

    protected void appInitialize() {
        GenSettingsActivity.applyDarkmode(this);
        GenVolumesManager.open(this);
        try {
            // Any failure while loading the built-in volumes is printed and swallowed, so the app
            // still starts.
            builtinVolumes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract float calculatePuzzleProgress(String puzzleStr, String saveStr);

    public abstract Bitmap[] generatePuzzleThumbnails(String puzzleStr, String saveStr);

    protected abstract void builtinVolumes() throws ParserConfigurationException, IOException,
            SAXException, XPathExpressionException;

    /**
     * Stores the volumes with their order set to their place in the list.
     */
    protected void orderBuiltinVolumes(ArrayList<GenVolumesManager.Volume> volumes) {
        for (int i = 0; i < volumes.size(); i++) {
            // For a list of three volumes the orders are 0, 1 and 2, and each volume is written to
            // the database as soon as its order is set.
            volumes.get(i).setOrder(i);
            GenVolumesManager.getSharedManager().getFamily().updateVolume(volumes.get(i));
        }
    }
}
