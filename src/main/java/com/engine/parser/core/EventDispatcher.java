package com.engine.parser.core;

import com.engine.parser.core.cache.FileCache;
import com.engine.parser.core.state.InputState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Turns polled InputState flags into edge-triggered callbacks. The listener lists are raw
 * ArrayLists, and each list's callback type is fixed by its add method, so adding other types
 * would fail at the cast.
 */
public class EventDispatcher implements CommandHandler {

    private static final String ICON_DRAGGING_KEY = "isIconDraging";

    private FileCache sensorQueue;
    private ArrayList iconDragListeners;
    private ArrayList desktopEffectListeners;
    private ArrayList clickListeners;
    private ArrayList touchListeners;
    private ArrayList updateListeners;
    private ArrayList showHideListeners;
    private Map delayedTasks;
    private boolean iconDragging = false;
    private boolean touchDown = false;
    private boolean effectActive = false;

    public EventDispatcher(FileCache cache) {
        sensorQueue = cache;
        iconDragListeners = new ArrayList();
        desktopEffectListeners = new ArrayList();
        clickListeners = new ArrayList();
        touchListeners = new ArrayList();
        updateListeners = new ArrayList();
        showHideListeners = new ArrayList();
        delayedTasks = new HashMap();
    }

    /**
     * Index loops re-read size() on each pass, so a listener added during dispatch is also called
     * in the same pass.
     */
    private void dispatchClick(float x, float y) {
        for (int i = 0; i < clickListeners.size(); i++) {
            ((ClickCallback) clickListeners.get(i)).onClick(x, y);
        }
    }

    private void onTouchDown() {
        fireTouchDown();
    }

    private void onTouchUp() {
        fireTouchUp();
    }

    private void onTouchMove() {
        fireTouchMove();
    }

    private void onIconStartDrag() {
        fireIconStartDrag();
    }

    private void onIconEndDrag() {
        fireIconEndDrag();
    }

    private void onDesktopEffectStart() {
        fireDesktopEffectStart();
    }

    private void onDesktopEffectEnd() {
        fireDesktopEffectEnd();
    }

    private void fireUpdates() {
        for (int i = 0; i < updateListeners.size(); i++) {
            ((UpdateCallback) updateListeners.get(i)).onUpdate();
        }
    }

    private void fireIconStartDrag() {
        for (int i = 0; i < iconDragListeners.size(); i++) {
            ((IconDragCallback) iconDragListeners.get(i)).onIconStartDrag();
        }
    }

    private void fireIconEndDrag() {
        for (int i = 0; i < iconDragListeners.size(); i++) {
            ((IconDragCallback) iconDragListeners.get(i)).onIconEndDrag();
        }
    }

    private void fireDesktopEffectStart() {
        for (int i = 0; i < desktopEffectListeners.size(); i++) {
            ((DesktopEffectCallback) desktopEffectListeners.get(i)).onDesktopEffectStart();
        }
    }

    private void fireDesktopEffectEnd() {
        for (int i = 0; i < desktopEffectListeners.size(); i++) {
            ((DesktopEffectCallback) desktopEffectListeners.get(i)).onDesktopEffectEnd();
        }
    }

    private void fireTouchDown() {
        for (int i = 0; i < touchListeners.size(); i++) {
            ((TouchCallback) touchListeners.get(i)).onTouchDown(InputState.getTouchX(), InputState.getTouchY());
        }
    }

    private void fireTouchUp() {
        for (int i = 0; i < touchListeners.size(); i++) {
            ((TouchCallback) touchListeners.get(i)).onTouchUp(InputState.getTouchX(), InputState.getTouchY());
        }
    }

    private void fireTouchMove() {
        for (int i = 0; i < touchListeners.size(); i++) {
            ((TouchCallback) touchListeners.get(i)).onTouchMove(InputState.getTouchX(), InputState.getTouchY());
        }
    }

    /**
     * Delayed tasks are not removed after running, so each one runs on every tick until
     * removeDelayedTask is called. HashMap order makes their run order unspecified. A task may
     * schedule or remove tasks: the loop runs over a copy.
     */
    private void runDelayedTasks() {
        if (!delayedTasks.isEmpty()) {
            for (Runnable task : new ArrayList<Runnable>((Collection<Runnable>) delayedTasks.values())) {
                if (task != null) {
                    task.run();
                }
            }
        }
    }

    /**
     * The only script query answered is "isIconDraging", spelled as scripts send it. Any other
     * name returns null.
     */
    @Override
    public CommandValue handleCommand(String name, CommandValue... args) {
        if (ICON_DRAGGING_KEY.equals(name)) {
            return new CommandValue(isIconDragging());
        }
        return null;
    }

    @Deprecated
    public void refresh() {
        tick();
    }

    public void removeDelayedTask(int taskId) {
        delayedTasks.remove(taskId);
    }

    /**
     * Reusing a taskId replaces the earlier task. The int key is autoboxed to match
     * removeDelayedTask.
     */
    public void scheduleTask(int taskId, Runnable task) {
        delayedTasks.put(taskId, task);
    }

    public void addListener(LifecycleCallback listener) {
        showHideListeners.add(listener);
    }

    public void addListener(ClickCallback listener) {
        clickListeners.add(listener);
    }

    public void addListener(DesktopEffectCallback listener) {
        desktopEffectListeners.add(listener);
    }

    public void addUpdateListener(UpdateCallback listener) {
        updateListeners.add(listener);
    }

    public void addListener(IconDragCallback listener) {
        iconDragListeners.add(listener);
    }

    /**
     * Sets the sensor type now; the queued callback is registered on the next tick's process call.
     */
    public void addListener(SensorCallback callback, int sensorType) {
        callback.sensorType = sensorType;
        sensorQueue.enqueue(callback);
    }

    public void addListener(TouchCallback listener) {
        touchListeners.add(listener);
    }

    /**
     * Order per tick: update listeners, queued sensors, delayed tasks, a one-shot click, then the
     * touch, icon-drag and effect transitions. The click flag is cleared before dispatch, so a
     * click is delivered at most once. Touch start fires on the first touching tick, move fires on
     * later ticks, and end fires once on release. Drag and effect fire only on enter and exit
     * edges.
     */
    public void tick() {
        fireUpdates();

        sensorQueue.process();

        runDelayedTasks();

        if (InputState.hasClick()) {
            InputState.clearClick();
            float[] coords = InputState.getClickPosition();
            dispatchClick(coords[0], coords[1]);
        }
        if (InputState.isTouchDown()) {
            if (!touchDown) {
                touchDown = true;
                onTouchDown();
            } else {
                onTouchMove();
            }
        } else if (touchDown) {
            touchDown = false;
            onTouchUp();
        }
        if (InputState.isIconDragging()) {
            if (!iconDragging) {
                iconDragging = true;
                onIconStartDrag();
            }
        } else if (iconDragging) {
            iconDragging = false;
            onIconEndDrag();
        }
        if (InputState.isEffectActive()) {
            if (!effectActive) {
                effectActive = true;
                onDesktopEffectStart();
            }
        } else if (effectActive) {
            effectActive = false;
            onDesktopEffectEnd();
        }
    }

    public void notifyShown() {
        for (int i = 0; i < showHideListeners.size(); i++) {
            ((LifecycleCallback) showHideListeners.get(i)).onResume();
        }
    }

    public void notifyHidden() {
        for (int i = 0; i < showHideListeners.size(); i++) {
            ((LifecycleCallback) showHideListeners.get(i)).onPause();
        }
    }

    /**
     * Reflects the state at the last tick, not the live InputState value.
     */
    public boolean isIconDragging() {
        return iconDragging;
    }

    /**
     * Click, touch, update and show/hide listeners and delayed tasks survive this call.
     */
    public void clearListeners() {
        iconDragListeners.clear();
        desktopEffectListeners.clear();
    }
}
