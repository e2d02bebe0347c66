package com.quanorix.ems.antitheft.core;

import android.content.Context;

import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.command.UnknownSmsCommandException;
import com.quanorix.ems.library.PasswordManager;

/**
 * One link of the SMS command chain: a handler runs the command it knows and hands any other to
 * the next one. Also turns an SMS text into its command.
 */
public abstract class CommandHandler {
    private final CommandHandler next;

    public CommandHandler() {
        this(null);
    }

    public CommandHandler(CommandHandler p_next) {
        next = p_next;
    }

    public CommandHandler getNext() {
        return next;
    }

    public abstract void execute(SmsCommand command, String cmd, String sender, String arg) throws UnknownSmsCommandException;

    public void notifyContacts(String text, Recipient recipient, Context context) {
        SmsSender.getInstance(context).sendText(recipient.address, text);
    }

    public void notifyContactsWithMessage(String cmdText, String location, Recipient recipient, Context context) {
        SmsSender.getInstance(context).sendMessage(recipient.address, SmsSender.buildMessage(context, cmdText, location));
    }

    /**
     * An SMS command reads "prefix word password [text]", the words being the
     * Antitheft_SMS_CMD_* strings (case ignored). Lock, Wipe and Locate need the app password; the
     * text after it goes to comment. ResetPwd ("prefix word") is taken only from a trusted
     * friend's number. Anything else is Unknown.
     */
    public static SmsCommand parseCommand(String body, String sender, String ref, StringBuilder comment, Context context) {
        if (body == null) {
            return SmsCommand.Unknown;
        }
        String[] tokens = body.trim().split("\\s+", 4);
        if (tokens.length < 2 || !tokens[0].equalsIgnoreCase(context.getString(R.string.Antitheft_SMS_CMD_prefix))) {
            return SmsCommand.Unknown;
        }
        if (tokens[1].equalsIgnoreCase(context.getString(R.string.Antitheft_SMS_CMD_ResetPsswd))) {
            return RecipientFactory.isTrusted(context, sender) ? SmsCommand.ResetPwd : SmsCommand.Unknown;
        }
        SmsCommand command;
        if (tokens[1].equalsIgnoreCase(context.getString(R.string.Antitheft_SMS_CMD_Lock))) {
            command = SmsCommand.Lock;
        } else if (tokens[1].equalsIgnoreCase(context.getString(R.string.Antitheft_SMS_CMD_Wipe))) {
            command = SmsCommand.Wipe;
        } else if (tokens[1].equalsIgnoreCase(context.getString(R.string.Antitheft_SMS_CMD_Locate))) {
            command = SmsCommand.Location;
        } else {
            return SmsCommand.Unknown;
        }
        if (tokens.length < 3 || !PasswordManager.getInstance(context).checkPassword(tokens[2])) {
            return SmsCommand.Unknown;
        }
        if (tokens.length > 3 && comment != null) {
            comment.append(tokens[3]);
        }
        return command;
    }
}
