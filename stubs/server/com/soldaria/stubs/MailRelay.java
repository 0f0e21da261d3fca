/*
 * Stand-in for the mail relays mailer.example/mailer.php and reports.example/attmailer.php: each
 * form (email, subject, message, optional filename/filedata as base64) is kept as a mail in the
 * folder of system property stubs.mail (default target/stub-mail): mail-N.txt and, with an
 * attachment, mail-N-<filename>. Answers "ok"; a form without email answers an error.
 */
package com.soldaria.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MailRelay {

    private final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();

    static File dir() {
        return new File(System.getProperty("stubs.mail", "target/stub-mail"));
    }

    synchronized List<Map<String, String>> mails() {
        return new ArrayList<Map<String, String>>(mails);
    }

    synchronized void handle(StubServer.Request request) throws IOException {
        boolean known = (request.host.equals("mailer.example") && request.path.equals("/mailer.php"))
                || (request.host.equals("reports.example") && request.path.equals("/attmailer.php"));
        if (!known || !request.method.equals("POST")) {
            StubServer.send(request.exchange, 404, "text/plain", "not found");
            return;
        }
        String email = request.param("email");
        if (email == null || email.trim().length() == 0) {
            StubServer.send(request.exchange, 400, "text/plain", "error: no email");
            return;
        }
        File dir = dir();
        dir.mkdirs();
        int n = 1;
        while (new File(dir, "mail-" + n + ".txt").exists()) {
            n++;
        }
        Map<String, String> mail = new LinkedHashMap<String, String>(request.params);
        mail.remove("password");
        StringBuilder text = new StringBuilder("Relay: ").append(request.host).append('\n')
                .append("To: ").append(email).append('\n')
                .append("Subject: ").append(String.valueOf(request.param("subject"))).append('\n');
        String data = request.param("filedata");
        if (data != null) {
            String name = new File(String.valueOf(request.param("filename"))).getName();
            File attachment = new File(dir, "mail-" + n + "-" + name);
            OutputStream os = new FileOutputStream(attachment);
            try {
                os.write(Base64.getMimeDecoder().decode(data));
            } finally {
                os.close();
            }
            text.append("Attachment: ").append(attachment.getName()).append(" (")
                    .append(String.valueOf(request.param("filetype"))).append(", ")
                    .append(attachment.length()).append(" bytes)\n");
            mail.put("filedata", attachment.getPath());
        }
        text.append('\n').append(String.valueOf(request.param("message"))).append('\n');
        OutputStream os = new FileOutputStream(new File(dir, "mail-" + n + ".txt"));
        try {
            os.write(text.toString().getBytes("UTF-8"));
        } finally {
            os.close();
        }
        mails.add(mail);
        StubServer.send(request.exchange, 200, "text/plain", "ok");
    }
}
