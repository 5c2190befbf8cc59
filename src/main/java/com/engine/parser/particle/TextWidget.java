/*
 * Texture widget whose scene node is a TextShape. create builds the shape from string attributes,
 * and script commands change it afterwards. Text styling, alignment, position and percent display
 * all go straight to the shape, while texture commands and any other commands are handed on to the
 * base classes.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.scene.SceneNode;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.theme.shape.TextShape;

import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;

/**
 * 文本组件
 */
public class TextWidget extends TextureWidget {

    /**
     * Same object as the engine node, cast in the constructor, so a non-null node of another type
     * throws ClassCastException; a null node leaves this null and sends every command to the base
     * class.
     */
    private TextShape textShape;

    /**
     * Command names matched by handleCommand; setTextZ has no matching attribute key for create.
     */
    public static final String SET_TEXT = "setText";
    public static final String SET_MULTI_LINE_STATE = "setMultiLineState";
    public static final String SET_SIZE = "setSize";
    public static final String SET_COLOR = "setColor";
    public static final String SET_BOLD = "setBold";
    public static final String SET_MAX_WIDTH = "setMaxWidth";
    public static final String SET_VERTICAL_ALIGN = "setVerticalAlign";
    public static final String SET_HORIZON_ALIGN = "setHorizonAlign";
    public static final String SET_TEXT_X = "setTextX";
    public static final String SET_TEXT_Y = "setTextY";
    public static final String SET_TEXT_Z = "setTextZ";
    public static final String GET_TEXT = "getText";
    public static final String SET_RESULT_PERCENT = "setResultPercent";
    public static final String UPDATE_RESULT_PERCENT = "updateResultPercent";
    public static final String START_PERCENT = "startPercent";
    public static final String RESET_CLEAN_RESULT = "resetCleanResult";

    /**
     * Attribute keys read by create; every value arrives as a String and is parsed there.
     */
    public static final String TEXT = "text";
    public static final String IS_MULTI_LINE = "isMultiLine";
    public static final String SIZE = "size";
    public static final String COLOR = "color";
    public static final String IS_BOLD = "isBold";
    public static final String MAX_WIDTH = "maxWidth";
    public static final String VERTICAL_ALIGN = "verticalAlign";
    public static final String HORIZON_ALIGN = "horizonAlign";
    public static final String TEXT_X = "textX";
    public static final String TEXT_Y = "textY";

    public TextWidget(ThemeEngine context, SceneNode node) {
        super(context, node);
        this.textShape = (TextShape) node;
    }

    /**
     * Reads only the text attributes listed here; the base attributes and the texture attributes
     * are not applied by this method. Booleans use parseBoolean, so anything other than "true" in
     * any letter case gives false; numbers use parseInt or parseFloat and throw
     * NumberFormatException on malformed text.
     */
    public static TextWidget create(Map params, ThemeEngine context) {
        TextShape shape = new TextShape();
        if (params.containsKey(TEXT)) {
            shape.setText((String) params.get(TEXT));
        }
        if (params.containsKey(IS_MULTI_LINE)) {
            shape.setMultiLine(Boolean.parseBoolean((String) params.get(IS_MULTI_LINE)));
        }
        if (params.containsKey(SIZE)) {
            shape.setSize(Float.parseFloat((String) params.get(SIZE)));
        }
        if (params.containsKey(COLOR)) {
            // Parsed as a signed decimal int, so a color is written as a plain decimal number.
            shape.setColor(Integer.parseInt((String) params.get(COLOR)));
        }
        if (params.containsKey(IS_BOLD)) {
            shape.setBold(Boolean.parseBoolean((String) params.get(IS_BOLD)));
        }
        if (params.containsKey(MAX_WIDTH)) {
            shape.setMaxWidth(Integer.parseInt((String) params.get(MAX_WIDTH)));
        }
        if (params.containsKey(VERTICAL_ALIGN)) {
            shape.setVerticalAlign(Integer.parseInt((String) params.get(VERTICAL_ALIGN)));
        }
        if (params.containsKey(HORIZON_ALIGN)) {
            shape.setHorizonAlign(Integer.parseInt((String) params.get(HORIZON_ALIGN)));
        }
        if (params.containsKey(TEXT_X)) {
            // Sets the shape's position directly rather than going through a setter.
            shape.position().x = Float.parseFloat((String) params.get(TEXT_X));
        }
        if (params.containsKey(TEXT_Y)) {
            shape.position().y = Float.parseFloat((String) params.get(TEXT_Y));
        }
        return new TextWidget(context, shape);
    }

    @Override
    public CommandValue handleCommand(String command, CommandValue... values) {
        if (textShape != null) {
            if (SET_TEXT.equals(command)) {
                textShape.setText(values[0].stringValue);
            } else if (SET_MULTI_LINE_STATE.equals(command)) {
                textShape.setMultiLine(values[0].booleanValue);
            } else if (SET_SIZE.equals(command)) {
                textShape.setSize(values[0].floatValue);
            } else if (SET_COLOR.equals(command)) {
                textShape.setColor((int) values[0].floatValue);
            } else if (SET_BOLD.equals(command)) {
                textShape.setBold(values[0].booleanValue);
            } else if (SET_MAX_WIDTH.equals(command)) {
                textShape.setMaxWidth((int) values[0].floatValue);
            } else if (SET_VERTICAL_ALIGN.equals(command)) {
                textShape.setVerticalAlign((int) values[0].floatValue);
            } else if (SET_HORIZON_ALIGN.equals(command)) {
                textShape.setHorizonAlign((int) values[0].floatValue);
            } else if (SET_TEXT_X.equals(command)) {
                textShape.position().x = values[0].floatValue;
            } else if (SET_TEXT_Y.equals(command)) {
                textShape.position().y = values[0].floatValue;
            } else if (SET_TEXT_Z.equals(command)) {
                textShape.position().z = values[0].floatValue;
            } else if (GET_TEXT.equals(command)) {
                // Wraps the shape's current text in a CommandValue for the script caller.
                String text = textShape.getText();
                return new CommandValue(text);
            }
            else if(SET_RESULT_PERCENT.equals(command)) {

                textShape.setResultPercent(values[0].floatValue);
            } else if(START_PERCENT.equals(command)) {
                // Truncates the value to int before starting the percent.
                textShape.startPercent((int)values[0].floatValue);
            } else if(UPDATE_RESULT_PERCENT.equals(command)) {

                // Takes no arguments, so the values array is not read.
                textShape.updateResultPercent();
            } else if(RESET_CLEAN_RESULT.equals(command)) {
                textShape.resetCleanResult();
            }
        }
        return super.handleCommand(command, values);
    }

}
