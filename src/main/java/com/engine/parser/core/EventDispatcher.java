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
 * would fail at the cast. The field names do not match the callback types they hold.
 */
public class EventDispatcher implements CommandHandler {

    private static final String ICON_DRAGGING_KEY = "isIconDraging";

    private FileCache stateStore;
    private ArrayList lifecycleListeners;
    private ArrayList renderListeners;
    private ArrayList touchListeners;
    private ArrayList frameListeners;
    private ArrayList updateListeners;
    private ArrayList showHideListeners;
    private Map delayedTasks;
    private boolean iconDragging = false;
    private boolean wasActive = false;
    private boolean wasVisible = false;

    public EventDispatcher(FileCache cache) {
        stateStore = cache;
        lifecycleListeners = new ArrayList();
        renderListeners = new ArrayList();
        touchListeners = new ArrayList();
        frameListeners = new ArrayList();
        updateListeners = new ArrayList();
        showHideListeners = new ArrayList();
        delayedTasks = new HashMap();
    }

    /**
     * Index loops re-read size() on each pass, so a listener added during dispatch is also called
     * in the same pass.
     */
    private void dispatchTouch(float x, float y) {
        for (int i = 0; i < touchListeners.size(); i++) {
            ((ClickCallback) touchListeners.get(i)).onClick(x, y);
        }
    }

    private void onFrameStart() {
        fireFrameStart();
    }

    private void onFrameEnd() {
        fireFrameEnd();
    }

    private void onFrameUpdate() {
        fireFrameUpdate();
    }

    private void onEnterLifecycle() {
        fireLifecycleEnter();
    }

    private void onExitLifecycle() {
        fireLifecycleExit();
    }

    private void onEnterRender() {
        fireRenderEnter();
    }

    private void onExitRender() {
        fireRenderExit();
    }

    private void fireUpdates() {
        for (int i = 0; i < updateListeners.size(); i++) {
            ((UpdateCallback) updateListeners.get(i)).onUpdate();
        }
    }

    private void fireLifecycleEnter() {
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            ((IconDragCallback) lifecycleListeners.get(i)).onIconStartDrag();
        }
    }

    private void fireLifecycleExit() {
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            ((IconDragCallback) lifecycleListeners.get(i)).onIconEndDrag();
        }
    }

    private void fireRenderEnter() {
        for (int i = 0; i < renderListeners.size(); i++) {
            ((DesktopEffectCallback) renderListeners.get(i)).onDesktopEffectStart();
        }
    }

    private void fireRenderExit() {
        for (int i = 0; i < renderListeners.size(); i++) {
            ((DesktopEffectCallback) renderListeners.get(i)).onDesktopEffectEnd();
        }
    }

    private void fireFrameStart() {
        for (int i = 0; i < frameListeners.size(); i++) {
            ((TouchCallback) frameListeners.get(i)).onTouchDown(InputState.getTouchX(), InputState.getTouchY());
        }
    }

    private void fireFrameEnd() {
        for (int i = 0; i < frameListeners.size(); i++) {
            ((TouchCallback) frameListeners.get(i)).onTouchUp(InputState.getTouchX(), InputState.getTouchY());
        }
    }

    private void fireFrameUpdate() {
        for (int i = 0; i < frameListeners.size(); i++) {
            ((TouchCallback) frameListeners.get(i)).onTouchMove(InputState.getTouchX(), InputState.getTouchY());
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
        touchListeners.add(listener);
    }

    public void addListener(DesktopEffectCallback listener) {
        renderListeners.add(listener);
    }

    public void addUpdateListener(UpdateCallback listener) {
        updateListeners.add(listener);
    }

    public void addListener(IconDragCallback listener) {
        lifecycleListeners.add(listener);
    }

    /**
     * Sets the state now, while the queued object is handled on the next tick's process call.
     */
    public void addListener(SensorCallback subtree, int state) {
        subtree.state = state;
        stateStore.enqueue(subtree);
    }

    public void addListener(TouchCallback listener) {
        frameListeners.add(listener);
    }

    /**
     * Order per tick: update listeners, queued state, delayed tasks, a one-shot click, then the
     * touch, icon-drag and effect transitions. The click flag is cleared before dispatch, so a
     * click is delivered at most once. Touch start fires on the first touching tick, move fires on
     * later ticks, and end fires once on release. Drag and effect fire only on enter and exit
     * edges.
     */
    public void tick() {
        fireUpdates();

        stateStore.process();

        runDelayedTasks();

        if (InputState.hasClick()) {
            InputState.clearClick();
            float[] coords = InputState.getClickPosition();
            dispatchTouch(coords[0], coords[1]);
        }
        if (InputState.isTouchDown()) {
            if (!wasActive) {
                wasActive = true;
                onFrameStart();
            } else {
                onFrameUpdate();
            }
        } else if (wasActive) {
            wasActive = false;
            onFrameEnd();
        }
        if (InputState.isIconDragging()) {
            if (!iconDragging) {
                iconDragging = true;
                onEnterLifecycle();
            }
        } else if (iconDragging) {
            iconDragging = false;
            onExitLifecycle();
        }
        if (InputState.isEffectActive()) {
            if (!wasVisible) {
                wasVisible = true;
                onEnterRender();
            }
        } else if (wasVisible) {
            wasVisible = false;
            onExitRender();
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
     * Touch, frame, update and show/hide listeners and delayed tasks survive this call.
     */
    public void clearListeners() {
        lifecycleListeners.clear();
        renderListeners.clear();
    }
}
