/*
 * Spring Boot entry point; it starts the OCR application, scanning for components from this
 * package down.
 */
package com.melnelor.ocr;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class OCRApplication {
    public static void main(String[] args) {
        SpringApplication.run(OCRApplication.class, args);
    }
}
