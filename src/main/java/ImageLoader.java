import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

final class ImageLoader {
    //описываем переменные и функции
    private static Image   image;

    public ImageLoader() {
    }

    /**
    * загрузка изображения из файла
    */
    public static Image loadImage(String path) throws IOException {
        FileConnection fc = null;
        InputStream inputStream = null;
        try {
            fc = (FileConnection) Connector.open(path, Connector.READ); //подключение к файлу, для чтения
            inputStream = fc.openInputStream(); //открываем инпукстрим
            image = Image.createImage(inputStream);
        } catch (Exception e) {
            // Any failure reaches the caller as an IOException, so no earlier image is returned.
            throw new IOException(e.toString());
        } finally {
            if (inputStream != null) inputStream.close();//закрываем стрим
            if (fc != null) fc.close(); //закрываем файл
        }
        //возврящаем изображение
        return image;
    }
}
